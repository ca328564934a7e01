package com.valmerix.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valmerix.class6.R;
import com.valmerix.datamodels.Course;
import com.valmerix.datamodels.Slider;
import com.valmerix.datamodels.SubscriptionPaymentData;
import com.valmerix.util.AppUtils;
import com.valmerix.util.CustomViewPager;
import com.valmerix.util.NonScrollExpandableListView;
import com.valmerix.util.ProgressWheel;
import com.valmerix.util.UserSession;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Suppresses the lint checks for locale-less string formatting and for synchronous
 * SharedPreferences commits across the whole class, so those warnings stay silent here even for
 * new code.
 */
@SuppressLint({"DefaultLocale", "ApplySharedPref"})
public class SubscriptionPaymentActivity extends AppCompatActivity implements View.OnClickListener {
    // Static, so one value is shared by every instance of this activity and outlives any single
    // one.
    private static long lastClickTime;
    private LinearLayout dotsContainer;
    private TextView tvPlanTitle;
    private String currency;
    private CardView cvHelp;
    private LinearLayout llHeader;
    private TextView tvPlanSubtitle;
    private String offerText;
    private LinearLayout llOffer;
    private TextView tvPlanPrice;
    private String referralCode;
    private LinearLayout llTimer;
    private TextView tvPlanOriginalPrice;
    private String transactionId;
    private LinearLayout llCoupon;
    private TextView tvPlanDiscount;
    private String orderId;
    private LinearLayout llFeatures;
    private TextView tvPlanValidity;
    private String paymentMode;
    private LinearLayout llFaq;
    private TextView tvPlanSavings;
    private LinearLayout llHelp;
    private TextView tvPlanFeatures;
    private LinearLayout llTestimonials;
    private TextView tvOfferTitle;
    private RecyclerView rvCourses;
    private TextView tvHeaderTitle;
    private TextView tvOfferDescription;
    private RecyclerView rvOffers;
    private TextView tvHeaderSubtitle;
    private TextView tvOfferExpiry;
    private RecyclerView rvTestimonials;
    private TextView tvCourseName;
    private TextView tvTimerHours;
    private View dividerTop;
    private TextView tvCourseCount;
    private TextView tvTimerMinutes;
    private View dividerMiddle;
    private TextView tvTestCount;
    private TextView tvTimerSeconds;
    private View dividerBottom;
    private TextView tvVideoCount;
    private TextView tvTimerLabel;
    private TextView tvDocumentCount;
    private TextView tvCouponTitle;
    private CountDownTimer offerCountDownTimer;
    private TextView tvStudentCount;
    private TextView tvCouponCode;
    FirebaseAnalytics firebaseAnalytics;
    private TextView tvRating;
    private TextView tvCouponStatus;
    private boolean isPaymentStarted;
    private TextView tvReviewCount;
    private TextView tvCouponDiscount;
    private boolean isCouponApplied;
    private TextView tvPriceLabel;
    private TextView tvApplyCoupon;
    private boolean isOfferActive;
    private TextView tvPrice;
    private TextView tvRemoveCoupon;
    private boolean isTimerRunning;
    private TextView tvOriginalPrice;
    private TextView tvTotalLabel;
    private TextView tvDiscount;
    private TextView tvTotalAmount;
    private TextView tvTax;
    private TextView tvPayableLabel;
    private boolean isFromNotification;
    private TextView tvSavings;
    private TextView tvPayableAmount;
    private boolean isTrialAvailable;
    private TextView tvValidity;
    private TextView tvPaymentNote;
    private boolean isDataLoaded;
    private TextView tvBenefitsTitle;
    private NestedScrollView nestedScrollView;
    private TextView tvBenefitTests;
    private ArrayList<Course> courseList;
    String courseId;
    private TextView tvBenefitVideos;
    private ArrayList<Slider> sliderList;
    String catId;
    private TextView tvBenefitDocs;
    private CustomViewPager sliderPager;
    String catName;
    private TextView tvBenefitAnalysis;
    private Handler sliderHandler;
    private TextView tvBenefitDoubts;
    private boolean isSliderStarted;
    private TextView tvBenefitAds;
    private boolean isWebViewLoaded;
    private TextView tvFaqTitle;
    String source;
    private TextView tvHelpTitle;
    private NonScrollExpandableListView faqListView;
    private TextView tvTestimonialsTitle;
    private TextView tvHelpDescription;
    int selectedPlanIndex;
    UserSession userSession;
    private TextView tvTestimonialName;
    private TextView tvContactEmail;
    private RelativeLayout rlProgress;
    private TextView tvTestimonialText;
    private TextView tvContactPhone;
    private AppEventsLogger appEventsLogger;
    private RelativeLayout rlContent;
    private TextView tvReferralTitle;
    private TextView tvCallUs;
    private Button btnBuyNow;
    private ProgressWheel progressWheel;
    private TextView tvReferralCode;
    private TextView tvChatWithUs;
    private Button btnNeedHelp;
    private ProgressWheel dialogProgressWheel;
    private TextView tvReferralDescription;
    private TextView tvTermsAndConditions;
    private String bundleId;
    private ImageView ivBanner;
    private TextView tvShareReferral;
    private TextView tvPrivacyPolicy;
    private LinearLayout llPaymentOptions;
    private TextView tvPaymentOptionsTitle;
    private TextView tvRefundPolicy;
    private String planId;
    private LinearLayout llBenefits;
    private TextView tvUpi;
    private TextView tvSecurePayment;
    private SharedPreferences sharedPreferences;
    private LinearLayout llPriceSummary;
    private TextView tvCard;
    private SubscriptionPaymentData subscriptionPaymentData;
    private WebView webView;
    private LinearLayout llDiscount;
    private TextView tvNetBanking;
    private CardView cvOffer;
    private LinearLayout llValidity;
    private TextView tvWallet;
    private double discountAmount;
    private CardView cvCoupon;
    private LinearLayout llCourses;
    private TextView tvEmi;
    AlertDialog alertDialog;
    private CourseAdapter courseAdapter;
    private LinearLayout llReferral;
    private TextView tvCoursesTitle;
    AlertDialog helpDialog;
    private long timerDuration;
    private LinearLayout llContact;
    private TextView tvViewAllCourses;
    private String planName;
    private Dialog progressDialog;
    private LinearLayout llTerms;
    private TextView tvSliderTitle;
    private String planPrice;
    private FaqExpandableAdapter faqAdapter;
    private LinearLayout llFooter;
    private TextView tvFooterText;
    private String planDuration;
    private ArrayList<String> faqQuestions;
    // Parallel to reasonPrompts: the prompt at index i belongs to the reason at index i. Both hold
    // five entries, so add, remove or reorder them together.
    final String[] needHelpReasons = {"I want something else", "I am not able to afford this", "I will buy later",
            "Show me the payment options", "Other Reasons"};
    final String[] reasonPrompts = {"What else do you need?", "What amount are you able to afford?",
            "Prices might rise soon! Any idea by when will you buy?", "",
            "Please specify your reason so that we can help you serve better\u2026"};
    double basePrice = 0.0;
    double discountedPrice = 0.0;
    double taxAmount = 0.0;
    double savingsAmount = 0.0;
    private double finalAmount = 0.0;
    private String selectedReason = "";
    // -1 lies outside the index range of needHelpReasons and reasonPrompts, so it can never be
    // mistaken for a real row.
    private int selectedPosition = -1;
    // Keeps at most one fractional digit and drops a trailing zero, e.g. 12.0 formats as "12" and
    // 12.36 as "12.4".
    private DecimalFormat oneDecimalFormat = new DecimalFormat("#.#");
    private boolean isPurchaseComplete = false;
    private boolean isDialogShown = false;
    String couponCode = "";
    // Advances the slider every 4 seconds, wrapping back to the first page after the last one.
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            int currentItem = SubscriptionPaymentActivity.this.sliderPager.getCurrentItem();
            // With an empty sliderList, size() - 1 is -1, so this test fails and the pager is sent
            // to item 0. sliderList must not be null when this runs.
            if (currentItem < SubscriptionPaymentActivity.this.sliderList.size() - 1) {
                ViewPager pager = SubscriptionPaymentActivity.this.sliderPager;
                currentItem++;
                pager.setCurrentItem(currentItem);
            } else {
                SubscriptionPaymentActivity.this.sliderPager.setCurrentItem(0);
            }
            // Reschedules itself unconditionally, so the loop keeps running every 4000 ms until
            // this runnable is removed from sliderHandler.
            SubscriptionPaymentActivity.this.sliderHandler.postDelayed(SubscriptionPaymentActivity.this.autoScrollRunnable, 4000L);
        }
    };
    private String paymentUrl = "";

    // Draws one dot per slide and highlights the dot of the current page.
    private void updateSliderDots(int currentPage) {
        // The array is sized from the current list on every call, so the dot count follows
        // sliderList even after it changes.
        TextView[] tvSliderDots = new TextView[sliderList.size()];
        // Clears the old dots first, so calling this on each page change redraws the set instead
        // of appending to it.
        dotsContainer.removeAllViews();
        for (int i = 0; i < tvSliderDots.length; i++) {
            tvSliderDots[i] = new TextView(this);
            tvSliderDots[i].setText(AppUtils.fromHtml("&#9675;"));
            tvSliderDots[i].setTextSize(13);
            tvSliderDots[i].setTextColor(ContextCompat.getColor(this, R.color.gray));
            // setPadding takes raw pixels, so the 7-pixel gap between dots does not scale with
            // screen density. The text size above is in scaled units.
            tvSliderDots[i].setPadding(0,0,7,0);
            dotsContainer.addView(tvSliderDots[i]);
        }
        // Skips highlighting when there are no slides, because indexing an empty array would
        // throw. When slides exist, currentPage must be between 0 and size() - 1.
        if(tvSliderDots.length>0)
            tvSliderDots[currentPage].setTextColor(ContextCompat.getColor(this, R.color.red));
    }

}
