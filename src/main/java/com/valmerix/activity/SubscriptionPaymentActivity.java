/*
 * Runs a subscription checkout screen. onCreate reads the category, invite code, loader text and
 * campaign extras. When there is no return URI, it binds any cached plan data and then
 * fetchSubscriptionDetails loads fresh data, which bindSubscriptionData turns into plan cards,
 * FAQs, a course grid, an offer countdown and, for members, renewal and referral views. Plan taps
 * in onClick set finalAmount, actualAmount and giftPlanType, which openPaymentOptions passes to
 * the payment screen; onActivityResult then shows a success or failure panel and sets alarms.
 * Coupons go through applyReferralCode and wallet money through applyEmoney; both rewrite the
 * amounts held in paymentData and re-click the selected plan so the pay-now bar follows. Many
 * views come in top and bottom copies that the price code sets in pairs.
 */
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
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.Window;
import com.valmerix.databinding.UiCouponFailedBinding;
import com.valmerix.datamodels.ReferralData;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.util.Logger;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.widget.Toast;
import com.valmerix.datamodels.AskSomeOnePaymentLinkModel;
import com.valmerix.datamodels.TransactionStatusModel;
import com.valmerix.datamodels.UserData;
import com.valmerix.util.CustomTypefaceSpan;
import com.valmerix.util.DimenUtil;
import com.facebook.appevents.AppEventsConstants;
import com.google.gson.Gson;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import com.valmerix.datamodels.StatusMessage;
import com.valmerix.dialog.DialogHelper;
import com.valmerix.service.MyNotificationPublisher;
import android.content.pm.PackageManager;
import android.net.Uri;
import androidx.recyclerview.widget.GridLayoutManager;
import com.valmerix.util.CourseNavigator;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import android.content.ActivityNotFoundException;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import com.valmerix.databinding.GiftFormBinding;
import com.valmerix.databinding.GiftSuccessBinding;
import com.valmerix.databinding.ReasonDialogBinding;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.widget.AdapterView;
import android.widget.ListView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.valmerix.adapter.NeedHelpOptionsAdapter;
import com.valmerix.adapter.ReferralRewardsAdapter;
import com.valmerix.datamodels.Reason;
import com.valmerix.service.FailureStatusReceiver;
import java.util.Calendar;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import com.valmerix.adapter.CouponListAdapter;
import com.valmerix.listener.OnItemClickListener;
import com.valmerix.databinding.CouponDialogBinding;
import com.valmerix.datamodels.Coupon;
import com.valmerix.util.LatoBoldEditText;
import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.view.InflateException;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import androidx.lifecycle.Observer;
import androidx.preference.PreferenceManager;
import com.valmerix.viewmodel.EnrolledCoursesViewModel;
import java.util.List;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import androidx.viewpager.widget.PagerAdapter;
import com.bumptech.glide.Glide;
import com.valmerix.util.LoginPrompter;

/**
 * Shows the subscription plans, the offer countdown, FAQs and category courses, plus membership
 * and renewal views for subscribers, and sends the user to payment options. It handles the
 * payment result, schedules reminder and failure alarms, and asks for feedback when the user
 * leaves. The lint checks for String.format calls made without a locale and for synchronous
 * SharedPreferences commits are suppressed class-wide. Every String.format here that runs with
 * the default locale fills in only %s text, so the locale cannot change the output.
 */
@SuppressLint({"DefaultLocale", "ApplySharedPref"})
public class SubscriptionPaymentActivity extends AppCompatActivity implements View.OnClickListener {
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
    // Set from the payment screen's result extras or from a failure return URI. It is shown on the
    // success and failure panels and is sent as the order id when a failed or cancelled payment is
    // reported.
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
    // Set true only by an accepted code in applyReferralCode and cleared by the remove links.
    // While it is true, applyEmoney leaves prices alone and the plan cases in onClick redraw or
    // hide the coupon row.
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
    // Shared in turn by the gift-code confirmation, the error dialog, the contact-us and
    // coupon-entry dialogs, the back-press survey and the answer dialog. Each new dialog
    // overwrites the field, so a handler that dismisses alertDialog closes whichever one was
    // assigned last. onDestroy dismisses it as well.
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
    final String[] needHelpReasons = {"I want something else", "I am not able to afford this", "I will buy later",
            "Show me the payment options", "Other Reasons"};
    final String[] reasonPrompts = {"What else do you need?", "What amount are you able to afford?",
            "Prices might rise soon! Any idea by when will you buy?", "",
            "Please specify your reason so that we can help you serve better\u2026"};
    double basePrice = 0.0;
    double discountedPrice = 0.0;
    double taxAmount = 0.0;
    double savingsAmount = 0.0;
    // Price of the selected plan, copied from paymentData by the plan cases in onClick and by the
    // remove-coupon case. It goes to the payment screen, to the purchase analytics and to the
    // success and failure panels. It stays 0.0 until a plan is clicked.
    private double finalAmount = 0.0;
    // Code from the last successful apply response, whatever that response said.
    // startDirectPayment sends this value, and the remove links reset it to empty.
    private String appliedReferralCode = "";
    private int selectedPosition = -1;
    private DecimalFormat oneDecimalFormat = new DecimalFormat("#.#");
    private boolean isPurchaseComplete = false;
    private boolean isDialogShown = false;
    String couponCode = "";
    // Advances the slider every 4 seconds, wrapping back to the first page after the last one.
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            int currentItem = SubscriptionPaymentActivity.this.sliderPager.getCurrentItem();
            if (currentItem < SubscriptionPaymentActivity.this.sliderList.size() - 1) {
                SubscriptionPaymentActivity.this.sliderPager.setCurrentItem(currentItem + 1);
            } else {
                SubscriptionPaymentActivity.this.sliderPager.setCurrentItem(0);
            }
            // Reschedules itself unconditionally, so the loop keeps running every 4000 ms until
            // this runnable is removed from handler.
            SubscriptionPaymentActivity.this.handler.postDelayed(SubscriptionPaymentActivity.this.autoScrollRunnable, 4000L);
        }
    };
    // proceedToPayCard is the pay-now bar. Confirmation dialogs, the back-press survey and the
    // coupon and wallet dialogs call performClick on it to reach onClick's payment case.
    private String paymentUrl = "";    private CardView proceedToPayCard;
    // Invite or coupon code from the intent, replaced by any code the server accepts. When it is
    // non-empty, it is replayed after each load of plan data and shown in the coupon row while
    // isCouponApplied holds.
    private String inviteCode;
    private TextView monthlyPrice2;
    private TextView annualPriceText2;
    private TextView biYearlyPrice2;
    // Read in onCreate from the valid_coupon_code preference that applyReferralCode writes and
    // clears. It is replayed after a load only when inviteCode is empty and the user is not a
    // member, and while it is set the automatic wallet apply is held back.
    private String lastCouponCode;
    private TextView annualCostText2;
    private LinearLayout couponLayout;
    private TextView biYearlyCostText2;
    private LinearLayout couponLayout2;
    private TextView monthlyPrice;
    private TextView annualPriceText;
    private TextView biYearlyPrice;
    private TextView annualCostText;
    private TextView biYearlyCostText;
    private TextView payNowPriceText;
    FirebaseAnalytics analytics;
    private TextView paymentSummaryText;
    private boolean isCodeApplied;
    private boolean isGiftSubCodeApplied;
    private boolean isAlreadySubscribed;
    String monthlyEndDate;
    private TextView payNowPlanText;
    private TextView appliedLabelBottom;
    // Created in onCreate and used only to post the slider's auto-scroll runnable.
    private Handler handler;
    private TextView applyReferralText;
    private TextView applyReferralText2;
    private TextView couponAppliedText;
    private Button btnPrice;
    private TextView appliedStatusLabel;
    private TextView couponDetailText;
    private TextView removeCouponText;
    private TextView couponAppliedText2;
    private LinearLayout monthlyLayout;
    private TextView couponDetailText2;
    private LinearLayout monthlyLayout2;
    private TextView removeCouponText2;
    // Default shared preferences. They hold the saved coupon code, the back-press counter, the
    // member end date, the offer timer values, the failure flag, the invite amount and the wallet
    // total.
    private SharedPreferences preferences;
    private LinearLayout annualLayout;
    // Last plan data bound to the screen, from the cache or the server. applyReferralCode,
    // applyEmoney and the remove-coupon case overwrite its amounts in place, so the plan cases
    // read prices that already include any discount.
    private SubscriptionPaymentData paymentData;
    private LinearLayout annualLayout2;
    private LinearLayout biYearlyLayout;
    private LinearLayout biYearlyLayout2;
    private LinearLayout discountedPriceLayout;
    // Shared by the coupon-applied and wallet-applied confirmations. Each one closes a dialog
    // still showing before building its own, and its OK button dismisses whatever this field holds
    // at that moment.
    private Dialog couponDialog;
    // Taken from the intent, with "0" as the default, and filled from the server when it is empty
    // or "0". It is sent with the coupon, payment-link and detail requests and passed on to the
    // payment screen.
    private String categoryId;
    final String[] feedbackReasons = {"I want something else", "I am not able to afford this", "I will buy later",
            "Show me the payment options", "Other Reasons"};
    final String[] feedbackPrompts = {"What else do you need?", "What amount are you able to afford?",
            "Prices might rise soon! Any idea by when will you buy?", "",
            "Please specify your reason so that we can help you serve better\u2026"};
    double amountB = 0.0;
    // Coupon amount shown in the coupon row, without a currency symbol. It is set from the chosen
    // coupon's fixed discount or from the server totals, and is reused whenever a plan card
    // redraws the row.
    private String couponDiscountText = "";
    // The pattern "#.#" prints at most one decimal and drops a trailing zero: 1499.0 prints as
    // "1499" and 1499.5 as "1499.5".
    private DecimalFormat priceFormat = new DecimalFormat("#.#");
    private boolean isInviteCodeApplied = false;
    private String categoryName;
    private TextView emailText;
    // The non-empty campaign extras, each followed by ";". fetchSubscriptionDetails sends this
    // under the "url" key.
    private String campaignParams;
    // Intent flag. When it is "1", each successful detail load opens the facing-problems prompt.
    private String contactUs;
    private TextView offerBoldText;
    private View paymentSuccessView;
    private TextView placeholderText;
    private TextView offerNormalText;
    private TextView successStatementText;
    private boolean scroll100Logged;
    private TextView successTxnIdText;
    private boolean useEmoney;
    private TextView successAmountText;
    // Intent flag scrollTo. When set, bindSubscriptionData scrolls members down to the referral
    // panel.
    private boolean scrollToReferral;
    private boolean coursesSeen;
    private TextView usersJoinedText;
    private boolean isOfferShown;
    String apiKey;
    String pageSource;
    private boolean backPressHandled;
    private RelativeLayout placeholderLayout;
    private TextView giftToSomeoneText;
    private Button placeholderButton;
    private ProgressWheel smallProgressWheel;
    private TextView callButton;
    // Intent text for the branded loading screen. While it is non-empty, hiding the loading screen
    // and replaying a coupon both wait 3 seconds, after which it is cleared to empty.
    private String loader;
    private ImageView placeholderImage;
    private LinearLayout emoneyLayout3;
    private String couponMessage;
    private LinearLayout categoryCoursesLayout;
    private LinearLayout successLayout;

    // reasonOptions and reasonHints are parallel arrays read by the same index, so they must stay
    // the same length and order. Position 3, "Show me the payment options", has an empty hint
    // because onBackPressed sends it to proceedToPayCard instead of showAnswerDialog.
    final String[] reasonOptions =
            {"I want something else", "I am not able to afford this",
                    "I will buy later", "Show me the payment options",
                    "Other Reasons"};
    final String[] reasonHints =
            {"What else do you need?", "What amount are you able to afford?",
                    "Prices might rise soon! Any idea by when will you buy?", "",
                    "Please specify your reason so that we can help you serve better\u2026"};
    double annualPrice = 0.0;
    double amountC = 0.0;
    // 1 for monthly, 2 for annual and 4 for biennial plan
    private int giftPlanType = -1;
    private NestedScrollView scrollView;
    private TextView appliedPriceLabel;
    // Shared by the call-or-chat, FAQ and problem dialogs. onBackPressed checks it first, and the
    // cancel listeners of these dialogs reopen the contact-us dialog.
    AlertDialog supportDialog;
    private static long lastBackPressTime;
    // Wallet savings for each plan, computed in applyEmoney as the old amount minus the
    // after-wallet price. emoneyDiscount takes the value for the plan that is selected at that
    // moment.
    double emoneyDiscount = 0.0;
    double biYearlyDiscount = 0.0;
    double yearlyDiscount = 0.0;
    double monthlyDiscount = 0.0;
    // Set true once a problem report returns status 200; after that, onBackPressed stops showing
    // the reason survey.
    private boolean problemSubmitted = false;
    // The FAQ adapter reads this to grey out group 5; onClick's view-more case sets it to false.
    private boolean faqGroupLocked;
    private boolean scroll50Logged;
    // emoneyApplied records that applyEmoney found a usable balance. It is set even when an
    // applied coupon stops the repricing.
    private boolean emoneyApplied;    private TextView extendMessageText;
    private LinearLayout emoneyLayout;
    private LinearLayout successMessageLayout;
    private LinearLayout expiryWarningLayout;
    private LinearLayout timerLayout;
    // Set to "Class N+1" when the category is "Class N" with N up to 11. The biennial titles and
    // the also-included link use it.
    private String nextClassName;
    private TextView monthlyCostText2;
    private LinearLayout infinityLayout;
    private TextView monthlyOfferText2;
    private RecyclerView catCoursesRecycler;
    private TextView monthlyMessageText2;
    private TextView annualMessageText2;
    private TextView biYearlyMessageText2;
    private TextView monthlyCostText;
    private TextView monthlyShortText2;
    private TextView annualShortText2;
    private View renewReminderView;
    private TextView biYearlyShortText2;
    private TextView popularNowText;
    // Holds the offer countdown or the renewal countdown, whichever bindSubscriptionData started
    // last. onDestroy cancels it.
    private CountDownTimer countDownTimer;
    private TextView popularNowText2;
    private TextView coursesHeading;
    private TextView timeLeftText;
    private boolean isReferralViewShowing;
    private TextView messageText;
    private TextView renewText;
    // Copied from the data on each bind. It switches the screen to member views, makes a coupon
    // reprice go to the annual plan, and makes back presses skip the survey.
    private boolean alreadySubscribed;
    private TextView expiryBanner;
    private TextView unlimitedTitleView;
    private TextView unlockAllSubText;
    private TextView daysText;
    private TextView offerTimerText;
    private TextView hoursText;
    private TextView minutesText;
    private TextView secondsText;
    private TextView viewAllText;
    String yearlyEndDate;
    private TextView emoneyAmount3;
    String biYearlyEndDate;
    private TextView infinityMessageText;
    private boolean hasMoreFaqs;
    private TextView validMessageText;
    private boolean showingAllFaqs;
    private TextView infinityMessageText2;
    private TextView validMessageText2;
    private NonScrollExpandableListView faqList;
    private TextView unlockTitleTopText;
    private TextView planInfoText;
    private TextView emoneyAmount;
    private Button retryButton;
    private TextView whatsAppText;
    private TextView alsoIncludedText;
    // ISO currency code used for the purchase analytics. It is "INR" until a bind supplies
    // another, and Currency.getInstance needs a valid code here.
    private String currencyType = "INR";
    private TextView monthlyOfferText;
    private TextView monthlyMessageText;
    private TextView annualMessageText;
    private CardView allCoursesCard;
    private TextView biYearlyMessageText;
    private TextView monthlyShortText;
    private CourseAdapter catCoursesAdapter;
    private TextView annualShortText;
    private LinearLayout referralLayout;
    private TextView biYearlyShortText;
    private LinearLayout reasonsLayout;
    private TextView newMessageText;
    private LinearLayout whatYouGetLayout;
    private TextView emoneyAmount2;
    // Question list used by whichever FAQ adapter was built last. showFaqDialog replaces it with
    // its own searchable list, which onClick's view-more case then counts.
    private ArrayList<String> displayedQuestions;
    double payAmount = 0.0;
    // Same "#.#" pattern as priceFormat; bindSubscriptionData formats the base plan prices with
    // it.
    private DecimalFormat df = new DecimalFormat("#.#");
    private TextView titleText, timerText;
    private String inviteShareText = "";
    double amountA = 0;
    private TextView contactUsText;
    private RecyclerView referralList;
    private View failureLayout;
    private TextView discountText;
    // List price of the selected plan before offers. It is set next to finalAmount and passed to
    // the payment screen.
    private double actualAmount;
    int infinityProblemDialogShown;
	private TextView offerHintText;
	private LinearLayout optionsLayout;
	// Read in onCreate before any data binds, because the FAQ adapter's group 5 test calls
	// equalsIgnoreCase on it.
	String darkModeSetting;
	private boolean refreshPending;
	double baseAmount = 0, payableAmount = 0;
    private static long pageOpenTime;
    private RecyclerView reasonsList;
    private TextView categoryText;
    private TextView failureStatementText;
    // Intent flag apply_emoney. It makes each successful load call applyEmoney, which still needs
    // a numeric, non-zero balance before it changes anything.
    private boolean applyEmoney;
    private TextView failureTxnIdText;
    private TextView failureAmountText;
    // Together with scroll50Logged and scroll100Logged, this limits each scroll-depth event to one
    // per activity instance.
    private boolean scroll25Logged;
    int nightMode;
    private TextView askToPayText;
    private TextView referralMessageText;
    private AppEventsLogger logger;
    private RelativeLayout proceedLayout;
    private CardView viewMoreCard;
    // Time of the last touch-down on the video; the touch listener compares the release time with
    // it to detect a tap.
    private long touchDownTime;
    String message = "";
    private TextView tvHeading;
    private LinearLayout llMain;
    private TextView tvSubHeading;
    private TextView tvOldPrice;
    String selectedPlanId;
    String selectedPlanName;
    private CustomViewPager viewPager;
    String selectedPlanPrice;
    private TextView tvTimer;
    private TextView tvEmoneyInfo;
    private SubscriptionPaymentData subscriptionData;
    private LinearLayout llPlans;
    AlertDialog secondaryDialog;
    final String[] exitReasons = {"I want something else", "I am not able to afford this", "I will buy later",
            "Show me the payment options", "Other Reasons"};
    final String[] exitReasonHints = {"What else do you need?", "What amount are you able to afford?",
            "Prices might rise soon! Any idea by when will you buy?", "",
            "Please specify your reason so that we can help you serve better\u2026"};
    double originalPrice = 0.0;
    double finalPrice = 0.0;


    // Draws one dot per slide and highlights the dot of the current page.
    private void updateSliderDots(int currentPage) {
        TextView[] tvSliderDots = new TextView[sliderList.size()];
        // Clearing first keeps the row at one dot per slide; without this, each page change would
        // add another full set of dots.
        dotsContainer.removeAllViews();
        for (int i = 0; i < tvSliderDots.length; i++) {
            tvSliderDots[i] = new TextView(this);
            tvSliderDots[i].setText(AppUtils.fromHtml("&#9675;"));
            tvSliderDots[i].setTextSize(13);
            tvSliderDots[i].setTextColor(ContextCompat.getColor(this, R.color.gray));
            tvSliderDots[i].setPadding(0,0,7,0);
            dotsContainer.addView(tvSliderDots[i]);
        }
        if(tvSliderDots.length>0)
            tvSliderDots[currentPage].setTextColor(ContextCompat.getColor(this, R.color.red));
    }

    // Sends a typed, listed or replayed code to the referral endpoint and acts on the response
    // flags in this order: a gift code confirms membership, an accepted code reprices the plans
    // and shows a confirmation, and anything else reports a bad code. discountAmount is display
    // text only. The coupon list passes the coupon's fixed discount, and every other caller in
    // this file passes an empty string.
    private void applyReferralCode(String referralCode, String discountAmount){
        // categoryId ties the code to the current category, and the token identifies the user.
        CommonParams params = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("ReferralCode", referralCode)
                .add("categoryId", categoryId)
                .build();
        Logger.log("ReferralCode>",referralCode);
        RestClient.getNewApiInterface().applyReferral(params.getMap())
                .enqueue(new ResponseResolver<ReferralData>(SubscriptionPaymentActivity.this, true, true, "ApplyReferral", params.toString()) {
                    @Override
                    public void success(ReferralData responseData) {
                        // Recorded on any successful response before the flags are read;
                        // startDirectPayment sends whatever was stored last.
                        appliedReferralCode = referralCode;
                        try {
                            // A gift code grants membership at once. The only action offered is
                            // OK, which reloads the plan data and the user record and tells
                            // in-process receivers that content was bought.
                            if (responseData.isGiftSubCodeApplied()){
                                analytics.logEvent("Sub_offer_applied_popup_view",null);
                                LayoutInflater layoutInflater = LayoutInflater.from(SubscriptionPaymentActivity.this);
                                @SuppressLint("InflateParams") View promptView = layoutInflater.inflate(R.layout.dialog_custom_alert, null);
                                TextView msgTxt = promptView.findViewById(R.id.message);
                                msgTxt.setText("Gift code applied. You are now a " + "member of StudyHub Plus.");
                                Button btnPositive = promptView.findViewById(R.id.btnPositive);
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SubscriptionPaymentActivity.this);
                                // The dialog cannot be cancelled, so OK and its reload are the
                                // only way out.
                                alertDialogBuilder.setCancelable(false);
                                alertDialogBuilder.setView(promptView);
                                // Kept in the shared alertDialog field so that the OK handler and
                                // onDestroy can dismiss it.
                                alertDialog = alertDialogBuilder.show();
                                btnPositive.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        fetchSubscriptionDetails();
                                        fetchUserInfo();

                                        broadcastContentPurchased();
                                        alertDialog.dismiss();
                                    }
                                });

                            } else if (responseData.isCodeApplied()){
                                // Already at the minimum price with this same code: nothing more to apply
                                if (lastCouponCode.equalsIgnoreCase(referralCode) && paymentData.getOneYearAmount() == responseData.getInfinityOfferPrice().getYearlyMinPayAmount()) {
                                    // Removing the saved code stops onCreate from loading it into
                                    // lastCouponCode on the next visit, so the code is not
                                    // replayed again.
                                    preferences.edit().remove("valid_coupon_code").apply();
                                } else {
                                    // Saving the code lets the next onCreate read it back as
                                    // lastCouponCode, and fetchSubscriptionDetails then replays it
                                    // after loading. If a later replay of the same code is
                                    // rejected, the rejected-code branch removes it.
                                    preferences.edit().putString("valid_coupon_code", referralCode).apply();
                                    inviteCode = referralCode;
                                    // isCouponApplied makes applyEmoney skip its repricing and
                                    // lets the plan cases redraw this coupon row.
                                    isCouponApplied = true;
                                    couponDiscountText = discountAmount;
                                    couponLayout.setVisibility(View.VISIBLE);

                                    couponLayout2.setVisibility(View.VISIBLE);
                                    applyReferralText.setVisibility(View.GONE);
                                    applyReferralText2.setVisibility(View.GONE);
                                    couponAppliedText.setText(AppUtils.fromHtml("</b></font>" + referralCode.toUpperCase() + " " +
                                            "(Coupon Applied) <font color='#000000'><b>"));

                                    couponAppliedText2.setText(AppUtils.fromHtml("</b></font>" + referralCode.toUpperCase() + " " +
                                            "(Coupon Applied) <font color='#000000'><b>"));

                                    // Shows the discount the caller passed; the confirmation step
                                    // below may replace it with a figure from the response.
                                    couponDetailText.setText(paymentData.getShowCurrencySymbol() + discountAmount + " off");
                                    couponDetailText2.setText(paymentData.getShowCurrencySymbol() +discountAmount + " off");

                                    couponAppliedText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_blue_tick_15dp, 0, 0, 0);
                                    couponAppliedText2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_blue_tick_15dp, 0, 0, 0);


                                    // Chooses between two price sources. With a numeric, non-zero
                                    // wallet balance, the response's after-wallet price strings
                                    // are shown exactly as sent. Otherwise the numeric offer
                                    // prices are formatted with priceFormat.
                                    if(!TextUtils.isEmpty(paymentData.getTotalEmoney()) &&
                                            !paymentData.getTotalEmoney().equalsIgnoreCase("0")
                                            && AppUtils.isNumeric(paymentData.getTotalEmoney())){

                                        // The biennial cards stay only when the plan already has a
                                        // biennial amount and the response gives a usable
                                        // after-wallet price; otherwise both copies are hidden.
                                        if (paymentData.getBiYearlySubscriptionAmount() != 0 &&
                                                !TextUtils.isEmpty(responseData.getInfinityOfferPrice().getFinalBiYearlyPriceAfterUseEmoney()) &&
                                                !responseData.getInfinityOfferPrice().getFinalBiYearlyPriceAfterUseEmoney().equalsIgnoreCase("0")&&
                                                AppUtils.isNumeric(responseData.getInfinityOfferPrice().getFinalBiYearlyPriceAfterUseEmoney())) {
                                            // Writing into paymentData is what carries the coupon
                                            // into checkout: the plan click further down copies
                                            // this amount into finalAmount.
                                            paymentData.setBiYearlySubscriptionAmount(Double.parseDouble(responseData.getInfinityOfferPrice().getFinalBiYearlyPriceAfterUseEmoney()));
                                            biYearlyLayout.setVisibility(View.VISIBLE);
                                            biYearlyLayout2.setVisibility(View.VISIBLE);

                                            biYearlyPrice.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), responseData.getInfinityOfferPrice().getFinalBiYearlyPriceAfterUseEmoney()));
                                            biYearlyPrice2.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), responseData.getInfinityOfferPrice().getFinalBiYearlyPriceAfterUseEmoney()));
                                        } else {
                                            biYearlyLayout.setVisibility(View.GONE);
                                            biYearlyLayout2.setVisibility(View.GONE);
                                        }

                                        // The yearly and monthly prices change only when the
                                        // response value is numeric and not "0"; otherwise the
                                        // current price stays.
                                        if (!TextUtils.isEmpty(responseData.getInfinityOfferPrice().getFinalYearlyPriceAfterUseEmoney()) &&
                                                !responseData.getInfinityOfferPrice().getFinalYearlyPriceAfterUseEmoney().equalsIgnoreCase("0")
                                                &&AppUtils.isNumeric(responseData.getInfinityOfferPrice().getFinalYearlyPriceAfterUseEmoney())) {
                                            paymentData.setOneYearAmount(Double.parseDouble(responseData.getInfinityOfferPrice().getFinalYearlyPriceAfterUseEmoney()));

                                            annualPriceText.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), responseData.getInfinityOfferPrice().getFinalYearlyPriceAfterUseEmoney()));
                                            annualPriceText2.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), responseData.getInfinityOfferPrice().getFinalYearlyPriceAfterUseEmoney()));
                                        }

                                        if (!TextUtils.isEmpty(responseData.getInfinityOfferPrice().getFinalMonthlyPriceAfterUseEmoney()) &&
                                                !responseData.getInfinityOfferPrice().getFinalMonthlyPriceAfterUseEmoney().equalsIgnoreCase("0")
                                                &&AppUtils.isNumeric(responseData.getInfinityOfferPrice().getFinalMonthlyPriceAfterUseEmoney())) {
                                            paymentData.setOneMonthAmount(Double.parseDouble(responseData.getInfinityOfferPrice().getFinalMonthlyPriceAfterUseEmoney()));

                                            monthlyPrice.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), responseData.getInfinityOfferPrice().getFinalMonthlyPriceAfterUseEmoney()));
                                            monthlyPrice2.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), responseData.getInfinityOfferPrice().getFinalMonthlyPriceAfterUseEmoney()));
                                        }

                                        // Both labels show the applied text because these prices
                                        // already subtract the wallet balance.
                                        appliedStatusLabel.setText(R.string.applied);
                                        appliedLabelBottom.setText(R.string.applied);

                                    } else {
                                        Logger.log("studyhubMoney is 0","true");
                                        // These are captured before the amounts are overwritten
                                        // further down, so the strikethrough compares the price
                                        // before the coupon with the offer price.
                                        double biYearlyCourseCostPriceWithoutAnyOffer2 = paymentData.getBiYearlySubscriptionAmount();
                                        double yearlyCourseCostPriceWithoutAnyOffer2 = paymentData.getOneYearAmount();


                                        Logger.log("biYearlyCourseCostPriceWithoutAnyOffer2",String.valueOf(paymentData.getBiYearlySubscriptionAmount()));
                                        Logger.log("AfterUseMoney2",String.valueOf(paymentData.getFinalBiYearlyPriceAfterUseEmoney()));
                                        Logger.log("yearlyMoney2",String.valueOf(responseData.getInfinityOfferPrice().getYearlyprice()));


                                        // Strike through the old price when the offer price is lower
                                        if (yearlyCourseCostPriceWithoutAnyOffer2 != 0 && yearlyCourseCostPriceWithoutAnyOffer2 > responseData.getInfinityOfferPrice().getYearlyprice()) {
                                            // For example, an old yearly price of 1999.0 against
                                            // an offer of 1499.0 shows the symbol and "1999"
                                            // crossed out. When the offer is not lower, the
                                            // crossed-out text already there is left as it is.
                                            String oldPrice = paymentData.getShowCurrencySymbol() + priceFormat.format(yearlyCourseCostPriceWithoutAnyOffer2);
                                            SpannableString spannableString = new SpannableString(oldPrice);
                                            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                                            spannableString.setSpan(strikethroughSpan, 0, oldPrice.length(), 0);
                                            annualCostText.setText(spannableString);
                                            annualCostText2.setText(spannableString);
                                        }
                                        if (biYearlyCourseCostPriceWithoutAnyOffer2 != 0 && biYearlyCourseCostPriceWithoutAnyOffer2 > responseData.getInfinityOfferPrice().getBiyearlyprice()) {
                                            String oldPrice = paymentData.getShowCurrencySymbol() + priceFormat.format(biYearlyCourseCostPriceWithoutAnyOffer2);
                                            SpannableString spannableString = new SpannableString(oldPrice);
                                            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                                            spannableString.setSpan(strikethroughSpan, 0, oldPrice.length(), 0);
                                            biYearlyCostText.setText(spannableString);
                                            biYearlyCostText2.setText(spannableString);
                                        }

                                        annualPriceText.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(responseData.getInfinityOfferPrice().getYearlyprice())));
                                        annualPriceText2.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(responseData.getInfinityOfferPrice().getYearlyprice())));

                                        monthlyPrice.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(responseData.getInfinityOfferPrice().getMonthlyprice())));
                                        monthlyPrice2.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(responseData.getInfinityOfferPrice().getMonthlyprice())));

                                        // A zero biennial amount means there is no biennial plan,
                                        // so the offer price does not bring it back and both cards
                                        // stay hidden.
                                        if (paymentData.getBiYearlySubscriptionAmount() != 0) {
                                            paymentData.setBiYearlySubscriptionAmount(responseData.getInfinityOfferPrice().getBiyearlyprice());
                                            biYearlyLayout.setVisibility(View.VISIBLE);
                                            biYearlyLayout2.setVisibility(View.VISIBLE);
                                            biYearlyPrice.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(responseData.getInfinityOfferPrice().getBiyearlyprice())));
                                            biYearlyPrice2.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(responseData.getInfinityOfferPrice().getBiyearlyprice())));

                                        } else {
                                            biYearlyLayout.setVisibility(View.GONE);
                                            biYearlyLayout2.setVisibility(View.GONE);
                                        }

                                        // In this branch the yearly and monthly amounts take the
                                        // offer prices as given.
                                        paymentData.setOneYearAmount(responseData.getInfinityOfferPrice().getYearlyprice());
                                        paymentData.setOneMonthAmount(responseData.getInfinityOfferPrice().getMonthlyprice());


                                    }

                                    // Re-select the chosen plan so its shown price is refreshed
                                    if (monthlyLayout.isSelected() || monthlyLayout2.isSelected()) {
                                        // Each performClick runs the plan case in onClick, which
                                        // copies the new amount into finalAmount and rewrites the
                                        // pay-now bar. Both copies are clicked so the top and
                                        // bottom cards stay in step. Members go to the annual case
                                        // even when no plan is selected.
                                        monthlyLayout.performClick();
                                        monthlyLayout2.performClick();
                                    } else if (annualLayout.isSelected() || annualLayout2.isSelected()|| alreadySubscribed) {
                                        annualLayout.performClick();
                                        annualLayout2.performClick();
                                    } else if (biYearlyLayout.isSelected() || biYearlyLayout2.isSelected()) {
                                        biYearlyLayout.performClick();
                                        biYearlyLayout2.performClick();
                                    }


                                    // Builds the confirmation in one of three forms: the server's
                                    // message, a multiple-offers notice, or the code name with the
                                    // amount saved.
                                    View dialogView = View.inflate(SubscriptionPaymentActivity.this, R.layout.dialog_coupon_applied, null);
                                    TextView tvCouponName = dialogView.findViewById(R.id.tvCouponName);
                                    TextView tvCouponDiscount = dialogView.findViewById(R.id.tvCouponDiscount);
                                    TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
                                    TextView tvSavings = dialogView.findViewById(R.id.tvSavings);
                                    TextView tvOkay = dialogView.findViewById(R.id.tvOkay);

                                    // The yearly coupon discount decides which form is used and is
                                    // the amount shown in it.
                                    double discount =responseData.getInfinityOfferPrice().getYearlyCouponDiscount();
                                    String hintText = "";
                                    // A server message takes priority: the name, amount and
                                    // savings lines are hidden and the message is shown in their
                                    // place.
                                    if (!TextUtils.isEmpty(responseData.getMessage())) {
                                        tvSavings.setVisibility(View.GONE);
                                        tvCouponName.setVisibility(View.GONE);
                                        tvCouponDiscount.setVisibility(View.GONE);
                                        hintText = responseData.getMessage();
                                        // With no discount text, as for a typed or replayed code,
                                        // the coupon row's amount and remove link are hidden too.
                                        if(couponDiscountText.isEmpty()){
                                            couponDetailText.setVisibility(View.GONE);
                                            couponDetailText2.setVisibility(View.GONE);
                                            removeCouponText.setVisibility(View.GONE);
                                            removeCouponText2.setVisibility(View.GONE);
                                        }
                                    } else if (paymentData.getOneYearAmount() == responseData.getInfinityOfferPrice().getYearlyMinPayAmount() || discount<=5) {
                                        tvSavings.setVisibility(View.GONE);
                                        tvCouponName.setText("Multiple Offers applied!");
                                        tvCouponDiscount.setVisibility(View.GONE);
                                        if(couponDiscountText.isEmpty()){
                                            couponDetailText.setVisibility(View.GONE);
                                            couponDetailText2.setVisibility(View.GONE);
                                            removeCouponText.setVisibility(View.GONE);
                                            removeCouponText2.setVisibility(View.GONE);
                                        }
                                        hintText = "We have auto detected best offers and clubbed them together to give you the maximum discount possible. You have now reached the minimum price possible.";
                                    }else {
                                        tvCouponName.setText(String.format("Code %s applied!", referralCode.toUpperCase()));
                                        // Part of the total discount that does not come from the coupon itself
                                        double moneyDiscount = responseData.getInfinityOfferPrice().getYearlyTotalDiscount() - discount;
                                        // Clamped at zero. For example, a total of 300 against a
                                        // coupon part of 350 gives -50, which becomes 0 and takes
                                        // the coupon-only path below.
                                        if (moneyDiscount < 0) {
                                            moneyDiscount = 0;
                                        }
                                        // A non-zero remainder means the total also contains
                                        // wallet money, so the dialog shows the total and names
                                        // that part in the savings line.
                                        if (moneyDiscount != 0) {
                                            double total = responseData.getInfinityOfferPrice().getYearlyTotalDiscount();
                                            // The off amount is the total discount minus the
                                            // e-money balance, cut to an int. For example, a total
                                            // of 500.7 with balance "100" gives 400. An empty
                                            // balance counts as 0.
                                            int couponOffAmount = (int) (total - (TextUtils.isEmpty(paymentData.getTotalEmoney()) ? 0 : Double.parseDouble(paymentData.getTotalEmoney())));
                                            couponDiscountText = String.valueOf(couponOffAmount);
                                            couponDetailText.setText( paymentData.getShowCurrencySymbol() + couponDiscountText + " off");
                                            couponDetailText2.setText(paymentData.getShowCurrencySymbol() + couponDiscountText + " off");
                                            Logger.log("couponOffAmount",couponDiscountText);
                                            tvCouponDiscount.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(total)));
                                            tvSavings.setText(String.format("Total Savings with this coupon\n(includes %s%s StudyHub money)", paymentData.getShowCurrencySymbol(), priceFormat.format(moneyDiscount)));
                                        } else {
                                            // Coupon-only savings: the discount is used both as
                                            // the row text and as the dialog amount, and the
                                            // savings line is not set.
                                            couponDiscountText = priceFormat.format(discount);
                                            couponDetailText.setText(paymentData.getShowCurrencySymbol() + couponDiscountText + " off");
                                            couponDetailText2.setText(paymentData.getShowCurrencySymbol() + couponDiscountText + " off");
                                            tvCouponDiscount.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(discount)));
                                        }
                                    }

                                    // The button label is built from the current text of the two
                                    // pay-now views at the moment the dialog is made.
                                    tvOkay.setText(payNowPriceText.getText() + " " + payNowPlanText.getText());
                                    tvOkay.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            analytics.logEvent("Sub_offer_applied_popup_join_click",null);
                                            // Tapping the button triggers proceedToPayCard's click
                                            // before the dialog closes.
                                            proceedToPayCard.performClick();
                                            couponDialog.dismiss();
                                        }
                                    });

                                    // An empty hint hides the message line, which is what happens
                                    // in the code-name form.
                                    if (!TextUtils.isEmpty(hintText)) {
                                        tvMessage.setVisibility(View.VISIBLE);
                                        tvMessage.setText(AppUtils.fromHtml(hintText));
                                    } else {
                                        tvMessage.setVisibility(View.GONE);
                                    }
                                    // A confirmation still on screen, for example from an earlier
                                    // apply, is closed before the field is replaced.
                                    if (couponDialog != null && couponDialog.isShowing()) {
                                        couponDialog.dismiss();
                                        couponDialog = null;
                                    }
                                    // couponDialog is shared with showEmoneyApplied, whose OK
                                    // button also dismisses this field.
                                    couponDialog = new Dialog(SubscriptionPaymentActivity.this);
                                    couponDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    couponDialog.setContentView(dialogView);
                                    couponDialog.setCancelable(true);
                                    if (couponDialog.getWindow() != null) {
                                        couponDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    }
                                    try {
                                        // Nothing is shown if the activity is finishing or
                                        // destroyed, because the response may arrive after the
                                        // user has left.
                                        if (!isFinishing() && !isDestroyed()) {
                                            analytics.logEvent("Sub_offer_applied_popup_view",null);
                                            couponDialog.show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // A rejected code that matches the saved one is dropped without a
                                // message, so a stale replay after loading shows no error. Any
                                // other rejected code gets the failure dialog.
                                if (preferences.getString("valid_coupon_code", "").equalsIgnoreCase(referralCode)) {
                                    preferences.edit().remove("valid_coupon_code").apply();
                                } else {
                                    analytics.logEvent("Sub_offer_applied_popup_failure",null);

                                    Dialog dialog = new Dialog(SubscriptionPaymentActivity.this);
                                    UiCouponFailedBinding uiCouponFailedBinding = UiCouponFailedBinding.inflate(getLayoutInflater());
                                    dialog.setCancelable(true);
                                    dialog.setContentView(uiCouponFailedBinding.getRoot());
                                    uiCouponFailedBinding.tvMessage.setText("The referral code you are applying has either expired or is invalid.");
                                    uiCouponFailedBinding.btnDismiss.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    dialog.show();

                                    // Clears the icons from both apply links.
                                    applyReferralText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                                    applyReferralText2.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);


                                }

                            }

                        }catch (Exception e){
                            // Any exception in the handling above, such as a missing offer-price
                            // object or a number that fails to parse, ends here in a generic error
                            // dialog. Some views may already have been updated by then.
                            AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionPaymentActivity.this);
                            builder.setTitle(R.string.error);
                            builder.setMessage(R.string.something_went_wrong);
                            builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog = builder.create();
                            try {
                                if (!isFinishing() && !isDestroyed()) {
                                    alertDialog.show();
                                }
                            }catch (Exception exception){
                                exception.printStackTrace();
                            }
                        }
                    }

                    // Nothing is done here when the request fails; the screen keeps its current
                    // prices.
                    @Override
                    public void failure(APIError error) {

                    }
                });

    }


    // Asks the server for a payment link that someone else can pay. It sends the selected plan as
    // giftPlanType (-1 if no plan was clicked) and the last applied code, then shows the link in a
    // copy-or-share dialog.
    private void startDirectPayment() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("RefferalCode", appliedReferralCode)
                .add("catId", categoryId)
                .add("catName", categoryName)
                .add("PurchasedType", giftPlanType)
                .build();
        Logger.info("RefferalCode", "" + appliedReferralCode);
        Logger.info("catId", categoryId);
        Logger.info("catName", categoryName);
        Logger.info("PurchasedType", String.valueOf(giftPlanType));
        Logger.info("TOKEN", userSession.getToken());
        RestClient.getNewApiInterface().createDirectPaymentLink(commonParams.getMap()).enqueue(new ResponseResolver<AskSomeOnePaymentLinkModel>(this,
                true,
                true,
                "CreateDirectPaymentLink",
                commonParams.toString()
        ) {
            @Override
            public void success(final AskSomeOnePaymentLinkModel result) {
                // The returned link goes straight into the dialog; a failed request shows nothing
                // from here.
                showPaymentLinkDialog(result.getUrlLink());
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    // Loads plan data and rebinds the screen only when the data differs from what is shown,
    // caching it for the next visit. Before the request it shows one of two loading screens. After
    // a successful load it replays a pending code, applies wallet money when asked, and may open a
    // contact prompt.
    private void fetchSubscriptionDetails() {
        // A non-empty loader shows the branded waiting screen. loader must contain a newline: the
        // text before it is bold at twice the size and the rest is regular. Without a newline,
        // indexOf returns -1 and setSpan rejects the range.
        if (!TextUtils.isEmpty(loader)) {
            placeholderLayout.setVisibility(View.VISIBLE);
            placeholderImage.getLayoutParams().width = DimenUtil.dpToPx(this, 220);
            placeholderImage.getLayoutParams().height = DimenUtil.dpToPx(this, 138);
            placeholderImage.setImageResource(R.mipmap.ic_infinity_newer);
            // The typefaces are read through getAssets, which this class overrides to return the
            // resources' asset manager.
            Typeface regularTypeface = Typeface.createFromAsset(getAssets(),"fonts/Lato-Regular.ttf");
            Typeface boldTypeface = Typeface.createFromAsset(getAssets(),"fonts/Lato-Black.ttf");
            SpannableString styledText = new SpannableString(loader);
            styledText.setSpan(new CustomTypefaceSpan("", boldTypeface), 0, loader.indexOf("\n"), 0);
            styledText.setSpan(new CustomTypefaceSpan("", regularTypeface), loader.indexOf("\n"), loader.length(), 0);
            styledText.setSpan(new RelativeSizeSpan(2f), 0, loader.indexOf("\n"), 0);
            placeholderText.setText(styledText);
            placeholderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            smallProgressWheel.setVisibility(View.VISIBLE);
            smallProgressWheel.spin();
        } else if (paymentData == null) {
            placeholderLayout.setVisibility(View.VISIBLE);
            placeholderText.setText(AppUtils.getLoadingText(this));
            progressWheel.setVisibility(View.VISIBLE);
            progressWheel.spin();
        }
        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("catid", categoryId)
                .add("catname", categoryName)
                .add("course", courseId)
                .add("url", campaignParams)
                .build();
        Logger.debug("apiCallForSubscriptionData:", commonParams.toString());
        RestClient.getNewApiInterface().getSubscriptionDetails(commonParams.getMap()).enqueue(new ResponseResolver<SubscriptionPaymentData>(this,
                "GetSubscriptionDetails", commonParams.toString()) {
            @Override
            public void failure(APIError error) {
                // If the request fails with nothing to show, the loading screen becomes an error
                // with a retry button, which onClick's btnOk case handles. If cached data exists,
                // the cache is rebound instead.
                if (paymentData == null) {
                    placeholderText.setText(error.getMessage());
                    placeholderButton.setText(getString(R.string.retry));
                    placeholderButton.setVisibility(View.VISIBLE);
                    progressWheel.stopSpinning();
                    progressWheel.setVisibility(View.GONE);
                    smallProgressWheel.stopSpinning();
                    smallProgressWheel.setVisibility(View.GONE);
                } else {
                    bindSubscriptionData(paymentData);
                }
                // Cleared in both cases, so later loads use the plain loading screen.
                loader = "";
            }

            @Override
            public void success(final SubscriptionPaymentData data) {
                progressWheel.stopSpinning();
                progressWheel.setVisibility(View.GONE);

                // The server's category is used only when the intent gave none or "0"; a category
                // given by the intent is kept.
                if (data.getCatId() != 0 && (TextUtils.isEmpty(categoryId) || categoryId.equalsIgnoreCase("0"))) {
                    categoryId = String.valueOf(data.getCatId());
                }

                // The screen-view events are logged here only when the category name comes from
                // the server.
                if (!TextUtils.isEmpty(data.getCatName()) && !data.getCatName().equalsIgnoreCase("0") && (TextUtils.isEmpty(categoryName) || categoryName.equalsIgnoreCase("0"))) {
                    categoryName = data.getCatName();
                    AppUtils.logScreenView(SubscriptionPaymentActivity.this, "Subscription: " + categoryName);
                    Bundle bundle = new Bundle();
                    bundle.putString("CategoryName", categoryName);
                    analytics.logEvent("Subscription_Screen_View", bundle);
                }

                Gson gson = new Gson();
                // Compares the old and new data as Gson JSON. Identical data skips the timer
                // preferences, the cache write and the rebind, so amounts already adjusted by a
                // coupon or the wallet stay as they are. Any difference replaces paymentData and
                // rebinds everything.
                if (!gson.toJson(paymentData).equals(gson.toJson(data))) {
                    // Stores the offer's remaining seconds together with the moment they were
                    // read, formatted with Locale.US. Without a timer, both are reset to 0 and
                    // empty.
                    if (data.isShowTimer()) {
                        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
                        Date date = new Date(System.currentTimeMillis());
                        long longtime = (long) data.getRemainingSeconds();
                        preferences.edit().putLong("infinity_time_long", longtime).commit();
                        preferences.edit().putString("infinity_time_date", dateFormat.format(date)).commit();
                    } else {
                        preferences.edit().putLong("infinity_time_long", 0).commit();
                        preferences.edit().putString("infinity_time_date", "").commit();
                    }

                    // Written under infinity_data, the key onCreate's view model reads, so the
                    // next visit can show this data before the network answers.
                    AppUtils.saveString(SubscriptionPaymentActivity.this, "infinity_data", gson.toJson(data));

                    paymentData = data;

                    bindSubscriptionData(data);
                }

                // Replays a pending code after the load: the intent's invite code first, otherwise
                // the saved coupon, unless the user is already a member. While the branded loader
                // is showing, this waits 3 seconds, the same delay bindSubscriptionData uses.
                if (!TextUtils.isEmpty(loader)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            smallProgressWheel.setVisibility(View.GONE);
                            smallProgressWheel.stopSpinning();
                            if (!TextUtils.isEmpty(inviteCode)) {
                                applyReferralCode(inviteCode, "");
                            } else if (!TextUtils.isEmpty(lastCouponCode) && !data.isAlreadySubscribed()) {
                                applyReferralCode(lastCouponCode, "");
                            }
                        }
                    }, 3 * 1000);
                } else {
                    if (!TextUtils.isEmpty(inviteCode)) {
                        applyReferralCode(inviteCode, "");
                    } else if (!TextUtils.isEmpty(lastCouponCode) && !data.isAlreadySubscribed()) {
                        applyReferralCode(lastCouponCode, "");
                    }
                }

                // For members, the end date is saved under infinity_end_date.
                if (data.isAlreadySubscribed()) {
                    String subscriptionEndDate = data.getSubscriptionEndDate();
                    preferences.edit().putString("infinity_end_date", subscriptionEndDate).apply();
                }

                // The wallet is applied when the intent asked for it or the data has a balance
                // field, but not while a saved coupon is waiting to be replayed. The argument
                // chooses the savings dialog when no loader is set, and a toast otherwise.
                if ((applyEmoney || (paymentData != null && !TextUtils.isEmpty(paymentData.getTotalEmoney()))) && TextUtils.isEmpty(lastCouponCode)) {
                    applyEmoney(TextUtils.isEmpty(loader));
                }

                // When contactUs is "1", each successful load offers call or email; the two
                // buttons reuse the onClick cases of the call and mail views.
                if (!TextUtils.isEmpty(contactUs) && contactUs.equalsIgnoreCase("1")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionPaymentActivity.this);
                    builder.setTitle("Facing Problems?");
                    builder.setMessage("Get in touch with us and we'll help you");
                    builder.setPositiveButton(R.string.call_us, (dialog, which) -> callButton.performClick());
                    builder.setNegativeButton(R.string.email_us, (dialog, which) -> emailText.performClick());
                    builder.setCancelable(true);
                    alertDialog = builder.create();
                    try {
                        if (!isFinishing() && !isDestroyed()) {
                            alertDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    // Called after the payment screen returns OK. It asks the server whether the transaction was a
    // gift. A gift gets the share dialog; any other purchase is logged to analytics and the
    // success panel is shown.
    private void fetchGiftCoupon(String paymentId) {
        placeholderLayout.setVisibility(View.VISIBLE);
        placeholderText.setText(AppUtils.getLoadingText(this));
        progressWheel.setVisibility(View.VISIBLE);
        progressWheel.spin();

        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("transactionId", paymentId)
                .build();
        RestClient.getNewApiInterface().fetchGiftCouponAfterPaymentSuccess(commonParams.getMap()).enqueue(new ResponseResolver<TransactionStatusModel>(this,
                true,
                true,
                "FetchGiftCouponAfterPaymentSuccess",
                commonParams.toString()) {
            @Override
            public void failure(APIError error) {
                progressWheel.stopSpinning();
                progressWheel.setVisibility(View.GONE);
                placeholderLayout.setVisibility(View.GONE);
            }

            @Override
            public void success(final TransactionStatusModel data) {
                progressWheel.stopSpinning();
                progressWheel.setVisibility(View.GONE);
                placeholderLayout.setVisibility(View.GONE);
                Logger.info("isSubscriptionGifted", "" + data.getIsGift());
                Logger.info("ispaymentcompleted", "" + data.getIspaymentComplete());
                // For a gift only the gift dialog is shown; the purchase logging, success panel
                // and user refresh below run only for other purchases.
                if (data.getIsGift()) {
                    backPressHandled = true;
                    showGiftSuccessDialog(data);
                } else {
                    Bundle revenueAnalytics = new Bundle();
                    Bundle params = new Bundle();
                    // Revenue is finalAmount, the plan amount set when checkout began, and the
                    // currency code comes from the last bind. Currency.getInstance needs an ISO
                    // code such as INR.
                    revenueAnalytics.putDouble(FirebaseAnalytics.Param.VALUE, finalAmount);
                    revenueAnalytics.putString(FirebaseAnalytics.Param.CURRENCY, currencyType.toUpperCase());
                    revenueAnalytics.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionId);
                    if (!TextUtils.isEmpty(inviteCode)) {
                        revenueAnalytics.putString(FirebaseAnalytics.Param.COUPON, inviteCode);
                    }
                    revenueAnalytics.putString(FirebaseAnalytics.Param.ITEM_NAME, "ExampleApp Infinity");
                    params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, "ExampleApp Infinity");
                    // Plan types 1, 2 and 4 add a variant name; any other value adds none.
                    switch (giftPlanType) {
                        case 1:
                            revenueAnalytics.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "Monthly");
                            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Monthly");
                            break;
                        case 2:
                            revenueAnalytics.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "Annual");
                            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Annual");
                            break;
                        case 4:
                            revenueAnalytics.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "Biennial");
                            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Biennial");
                            break;
                    }
                    revenueAnalytics.putString("CatName", categoryName);
                    params.putString("CatName", categoryName);
                    String contactNumber;
                    // The success statement uses the server's contact number when there is one,
                    // otherwise a fixed fallback.
                    if (paymentData != null && !TextUtils.isEmpty(paymentData.getContactNumber())) {
                        contactNumber = paymentData.getContactNumber();
                    } else {
                        contactNumber = "5550100123";
                    }
                    // Facebook receives the purchase with its own parameter bundle, and Firebase
                    // receives the standard purchase event.
                    appEventsLogger.logPurchase(BigDecimal.valueOf(finalAmount), Currency.getInstance(currencyType.toUpperCase()), params);
                    analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, revenueAnalytics);
                    Toast.makeText(SubscriptionPaymentActivity.this, "Transaction Successful", Toast.LENGTH_LONG).show();
                    successTxnIdText.setText(String.format("Transaction Id: %s", transactionId));
                    // finalAmount is printed as Java's default double text, so 1499.0 shows as
                    // "1499.0".
                    successAmountText.setText(String.format("Amount: %s%s", paymentData != null ? paymentData.getShowCurrencySymbol() : "", finalAmount));
                    successStatementText.setText(AppUtils.fromHtml(getString(R.string.success_statement, contactNumber)));

                    paymentSuccessView.setVisibility(View.VISIBLE);
                    payNowPriceText.setVisibility(View.GONE);

                    // Refreshes the cached user record, then sends a local broadcast that tells
                    // in-process receivers about the purchase.
                    fetchUserInfo();

                    broadcastContentPurchased();

                    Bundle bundle = new Bundle();
                    bundle.putString("CatName", categoryName);
                    analytics.logEvent("Success_Screen_Visit", bundle);

                    // Cancels the 15-minute reminder that openPaymentOptions sets, now that the
                    // purchase is complete.
                    cancelReminderNotification();

                    // Check if user mobile verified or not
                    UserData userData = userSession.getUserData();
                    // After a successful purchase, a user without a verified phone is sent to
                    // phone verification.
                    if (userData != null && !userData.isMobileVerified()) {
                        Intent iVerify = new Intent(SubscriptionPaymentActivity.this, PhoneVerifyActivity.class);
                        iVerify.putExtra("isSuccess", true);
                        iVerify.putExtra("header", "Please share your contact details to receive the confirmation message");
                        startActivity(iVerify);
                    }
                }
            }
        });
    }

    // Refreshes the cached user record; a null body or a failed request leaves the old record in
    // place.
    private void fetchUserInfo() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("apiKey", "YOUR_API_KEY")
                .add("userid", userSession.getUserId())
                .add("token", userSession.getToken())
                .build();
        RestClient.getNewApiInterface().getUserInfo(commonParams.getMap()).enqueue(new ResponseResolver<UserData>(this, "GetUserInfo", commonParams.toString()) {
            @Override
            public void failure(APIError error) {
            }

            @Override
            public void success(UserData data) {
                if (data != null) {
                    userSession.setUserData(data);
                }
            }
        });
    }

    // Fetches the user's own coupon code and stores it on the cached user. An empty message, or no
    // cached user, stores nothing. onCreate calls this only when no code is stored yet.
    private void loadCouponCode() {
        CommonParams params = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .build();

        RestClient.getNewApiInterface()
                .getUserSpecificCouponCode(params.getMap())
                .enqueue(new ResponseResolver<StatusMessage>(this, "GetUserSpecificCouponCode", params.toString()) {
                    @Override
                    public void success(StatusMessage data) {
                        if (TextUtils.isEmpty(data.getMessage())) return;
                        UserData userData = userSession.getUserData();
                        if (userData != null) {
                            userData.setCouponCode(data.getMessage());
                            userSession.saveUserData(userData);
                        }
                    }

                    @Override
                    public void failure(APIError error) {
                        // no-op
                    }
                });
    }

    // Reports one page action together with the time this screen opened. catId comes from the
    // catId preference, with "0" as the default, not from categoryId. The response is ignored.
    private void trackPageEvent(String actionText, String actionType) {
        // Locale.US keeps the month digits and the AM/PM marker in English on any device. The
        // format is 12-hour, so the marker is needed to tell morning from evening. The time comes
        // from the static pageOpenTime, which is shared by every instance of this activity.
        String timestamp = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US)
                .format(new Date(pageOpenTime));

        CommonParams params = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("actionText", actionText)
                .add("actionType", actionType)
                .add("catId", preferences.getString("catId", "0"))
                .add("pageOpenDateTime", timestamp)
                .build();

        RestClient.getNewApiInterface()
                .saveSubscriptionPageEvents(params.getMap())
                .enqueue(new ResponseResolver<StatusMessage>(this, "SaveSubscriptioPageEvent", params.toString()) {
                    @Override
                    public void success(StatusMessage data) {
                    }

                    @Override
                    public void failure(APIError error) {
                    }
                });

    }

    // Sends a payment problem report. Callers in this file pass 4 and 0 as the step values along
    // with the user's text. Any response closes alertDialog and supportDialog, whatever its
    // status.
    final void submitPaymentProblem(int step1, int step2, String note, boolean isCallAlreadyMade) {
        CommonParams params = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("stepOneValue", step1)
                .add("stepTwoValue", step2)
                .add("textData", note)
                .build();

        RestClient.getNewApiInterface().submitProblemDuringPayment(params.getMap()).enqueue(new ResponseResolver<StatusMessage>(this, true, true, "FacingProblemDuringPayment", params.toString()) {
            @Override
            public void success(StatusMessage data) {
                if (alertDialog != null) alertDialog.dismiss();
                if (supportDialog != null) supportDialog.dismiss();

                // problemSubmitted becomes true only on status 200. Any other status, or a failed
                // request, sets it back to false.
                if (data.getStatus() == 200) {
                    problemSubmitted = true;

                    // isCallAlreadyMade decides which of the two confirmation texts is shown.
                    String message = isCallAlreadyMade
                            ? "We have received your request and we will be sending you an update on your registered mobile number shortly"
                            : "We will contact you as soon as possible";

                    DialogHelper.getInstance(SubscriptionPaymentActivity.this).showAlertDialog("Issue Submitted", message,
                            SubscriptionPaymentActivity.this.getString(R.string.okay_got_it), false,
                            new DialogHelper.DialogActionListener() {
                                @Override
                                public void onButtonClick() {
                                }
                            });
                } else {
                    problemSubmitted = false;
                }
            }

            @Override
            public void failure(APIError error) {
                problemSubmitted = false;
            }
        });
    }


    // Cancels five MyNotificationPublisher alarms by request code. Matching uses the intent's
    // target and the request code but not its extras, so this plain intent also finds alarms that
    // were set with extras.
    private void cancelScheduledNotifications() {
        Intent intent = new Intent(this, MyNotificationPublisher.class);

        int[] requestCodes = {373, 374, 375, 376, 377};
        PendingIntent[] pendingIntents = new PendingIntent[requestCodes.length];
        for (int i = 0; i < requestCodes.length; i++) {
            // FLAG_UPDATE_CURRENT returns an existing PendingIntent or creates a matching one, and
            // the cancel call below works with either.
            pendingIntents[i] = PendingIntent.getBroadcast(
                    this, requestCodes[i], intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            for (PendingIntent pi : pendingIntents) {
                alarmManager.cancel(pi);
            }
        }
    }

    // Cancels the purchase reminder that openPaymentOptions sets with request code 1140.
    private void cancelReminderNotification() {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1140, new Intent(this, MyNotificationPublisher.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }

    }

    // Replaces each plan amount in paymentData with its after-wallet price and shows it, recording
    // the savings for each plan, then re-clicks the selected plan so finalAmount follows. Nothing
    // happens without a numeric, non-zero balance.
    private void applyEmoney(boolean showSavingsDialog) {
        if (paymentData != null &&
                !TextUtils.isEmpty(paymentData.getTotalEmoney()) &&
                !paymentData.getTotalEmoney().equalsIgnoreCase("0") &&
                AppUtils.isNumeric(paymentData.getTotalEmoney())) {

            // The labels and emoneyApplied are set before the coupon check, so when a coupon is
            // applied only the labels change.
            appliedStatusLabel.setText(R.string.applied);
            appliedLabelBottom.setText(R.string.applied);
            emoneyApplied = true;

            if (isCouponApplied) return;

            // Bi-Yearly
            if (paymentData.getBiYearlySubscriptionAmount() != 0.0 &&
                    !TextUtils.isEmpty(paymentData.getFinalBiYearlyPriceAfterUseEmoney()) &&
                    !paymentData.getFinalBiYearlyPriceAfterUseEmoney().equalsIgnoreCase("0") &&
                    AppUtils.isNumeric(paymentData.getFinalBiYearlyPriceAfterUseEmoney())) {

                // The savings are the old amount minus the new one, e.g. 2999.0 minus "2499" gives
                // 500.0. A second call finds the amount already equal to the after-wallet price
                // and records 0.
                biYearlyDiscount = paymentData.getBiYearlySubscriptionAmount() - Double.parseDouble(paymentData.getFinalBiYearlyPriceAfterUseEmoney());
                paymentData.setBiYearlySubscriptionAmount(Double.parseDouble(paymentData.getFinalBiYearlyPriceAfterUseEmoney()));

                biYearlyLayout.setVisibility(View.VISIBLE);
                biYearlyLayout2.setVisibility(View.VISIBLE);

                biYearlyPrice.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), paymentData.getFinalBiYearlyPriceAfterUseEmoney()));
                biYearlyPrice2.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), paymentData.getFinalBiYearlyPriceAfterUseEmoney()));
            } else {
                biYearlyLayout.setVisibility(View.GONE);
                biYearlyLayout2.setVisibility(View.GONE);
            }

            // Yearly
            if (!TextUtils.isEmpty(paymentData.getFinalYearlyPriceAfterUseEmoney()) &&
                    !paymentData.getFinalYearlyPriceAfterUseEmoney().equalsIgnoreCase("0") &&
                    AppUtils.isNumeric(paymentData.getFinalYearlyPriceAfterUseEmoney())) {

                yearlyDiscount = paymentData.getOneYearAmount() - Double.parseDouble(paymentData.getFinalYearlyPriceAfterUseEmoney());
                paymentData.setOneYearAmount(Double.parseDouble(paymentData.getFinalYearlyPriceAfterUseEmoney()));

                annualPriceText.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), paymentData.getFinalYearlyPriceAfterUseEmoney()));
                annualPriceText2.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), paymentData.getFinalYearlyPriceAfterUseEmoney()));
            }

            // Monthly
            if (!TextUtils.isEmpty(paymentData.getFinalMonthlyPriceAfterUseEmoney()) &&
                    !paymentData.getFinalMonthlyPriceAfterUseEmoney().equalsIgnoreCase("0") &&
                    AppUtils.isNumeric(paymentData.getFinalMonthlyPriceAfterUseEmoney())) {

                monthlyDiscount = paymentData.getOneMonthAmount() - Double.parseDouble(paymentData.getFinalMonthlyPriceAfterUseEmoney());
                paymentData.setOneMonthAmount(Double.parseDouble(paymentData.getFinalMonthlyPriceAfterUseEmoney()));

                monthlyPrice.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), paymentData.getFinalMonthlyPriceAfterUseEmoney()));
                monthlyPrice2.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), paymentData.getFinalMonthlyPriceAfterUseEmoney()));
            }

            // Re-select the currently selected plan so it picks up the new price
            if (monthlyLayout.isSelected() || monthlyLayout2.isSelected()) {
                monthlyLayout.performClick();
                monthlyLayout2.performClick();
                emoneyDiscount = monthlyDiscount;
            } else if (annualLayout.isSelected() || annualLayout2.isSelected()) {
                annualLayout.performClick();
                annualLayout2.performClick();
                emoneyDiscount = yearlyDiscount;
            } else if (biYearlyLayout.isSelected() || biYearlyLayout2.isSelected()) {
                biYearlyLayout.performClick();
                biYearlyLayout2.performClick();
                emoneyDiscount = biYearlyDiscount;
            }

            // With showSavingsDialog, the dialog shows only when the savings are positive.
            // Without it, the toast always shows, even with zero savings.
            if (showSavingsDialog) {
                if (emoneyDiscount > 0) showEmoneyApplied(emoneyDiscount);
            } else {
                Toast.makeText(this, "Learnly Money applied!", Toast.LENGTH_LONG).show();
            }
        }
    }

    // Shows a toast naming the copied text. The "" + text concatenation turns a null argument into
    // the text "null".
    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("message", "" + text));
        Toast.makeText(this, "Copied " + text, Toast.LENGTH_SHORT).show();
    }

    // Fills the screen from the fetched data: plans and prices, FAQs, category courses, offer timer
    // and, for subscribers, the membership and renewal views.
    private void bindSubscriptionData(final SubscriptionPaymentData data) {
        // Stored for onClick and onBackPressed, which behave differently for members.
        alreadySubscribed = data.isAlreadySubscribed();
        // Falls back to INR when the data has no currency type.
        currencyType = !TextUtils.isEmpty(data.getShowCurrencyType()) ? data.getShowCurrencyType() : "INR";
        // Sends the retry button to onClick, where it shares the payment case. This replaces the
        // listener onCreate sets on the failure-return path.
        retryButton.setOnClickListener(this);

        // Clears the course list and all six plan selections, so the default selection made
        // further down does not mix with an old one.
        courseList.clear();
        annualLayout.setSelected(false);
        monthlyLayout.setSelected(false);
        biYearlyLayout.setSelected(false);
        annualLayout2.setSelected(false);
        monthlyLayout2.setSelected(false);
        biYearlyLayout2.setSelected(false);

        preferences.edit().putString("invite_amount",data.getInviteAmount()).apply();
        if (!TextUtils.isEmpty(data.getContactNumber())) {
            callButton.setVisibility(View.VISIBLE);
        } else {
            callButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(data.getWhatsAppNumber())) {
            whatsAppText.setVisibility(View.VISIBLE);
        } else {
            whatsAppText.setVisibility(View.GONE);
        }

        // The FAQs and the category course grid are built only when the data has category courses;
        // otherwise the section is hidden and no FAQ list is set here.
        if(data.getCatCourseElasticList() != null && data.getCatCourseElasticList().size() != 0) {

            String[] questionsArray = getResources().getStringArray(R.array.questions);
            String[] answersArray = getResources().getStringArray(R.array.answers);
            displayedQuestions = new ArrayList(Arrays.asList(questionsArray));
            ArrayList<String> ansList = new ArrayList(Arrays.asList(answersArray));

            // A category of "0" drops the third question and answer, so both arrays need at least
            // three entries. Otherwise the literal "NEET" is replaced by the category name.
            // replaceAll treats the name as a replacement pattern, so "$" and "\" in it are
            // special.
            if (data.getCatName().equalsIgnoreCase("0")) {
                displayedQuestions.remove(2);
                ansList.remove(2);
            } else {
                for (int i = 0; i < displayedQuestions.size(); i++) {
                    String question = displayedQuestions.get(i).replaceAll("NEET", data.getCatName());
                    displayedQuestions.set(i, question);
                }

                for (int i = 0; i < ansList.size(); i++) {
                    String answer = ansList.get(i).replaceAll("NEET", data.getCatName());
                    ansList.set(i, answer);
                }
            }

            // Adds a final question that lists the included items as an HTML bullet list; the
            // adapter turns the newlines in it into <br>.
            if(data.getWhatYouGet()!=null && data.getWhatYouGet().size()!=0) {
                displayedQuestions.add(String.format("What all is included for %s under AcmeLearn Infinity?",data.getCatName()));

                StringBuilder answerHtml = new StringBuilder();
                answerHtml.append("<ul>");
                for(String item : data.getWhatYouGet()) {
                    answerHtml.append("<li>&nbsp;");
                    answerHtml.append(item);
                    answerHtml.append("\n\n</li>");
                }

                ansList.add(answerHtml.toString());
            }

            faqAdapter = new FaqExpandableAdapter(displayedQuestions, ansList,false);
            faqList.setAdapter(faqAdapter);

            // At most six questions are shown at first. For example, eight questions set the count
            // to 6 and hasMoreFaqs to true.
            if (displayedQuestions.size() > 6) {
                hasMoreFaqs = true;
                faqAdapter.setCount(6);
            } else {
                hasMoreFaqs = false;
                faqAdapter.setCount(displayedQuestions.size());
            }

            faqAdapter.notifyDataSetChanged();
            categoryCoursesLayout.setVisibility(View.VISIBLE);
            categoryText.setText(String.format("%s Courses for you under\nAcmeLearn Infinity", data.getCatName()));
            // Appends a closing tile with zero counts to the course list.
            data.getCatCourseElasticList().add(new Course("And 450+ courses of other categories", "https://lh3.googleusercontent.com/-G5e0hIS4Pr4/W2RQV0yvofI/AAAAAAAAmw8/nwtnxdRq4DMg7p8WSKvhPAI5FMSIgeaqQCL0BGAYYCw/h152/2018-08-03.png", 0, 0, 0));
            courseList.addAll(data.getCatCourseElasticList());
            catCoursesAdapter = new CourseAdapter(courseList, new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int pos) {
                    if (pos >= 0 && pos < courseList.size()) {
                        analytics.logEvent("Sub_courses_for_you_click", null);
                        Course course = courseList.get(pos);
                        // A tile with no course id does nothing when clicked.
                        if (TextUtils.isEmpty(course.getCourseId())) return;
                        CourseNavigator.openCourse(SubscriptionPaymentActivity.this, course.getCourseId());
                    }
                }
            });

            // Nine tiles fill three rows of the three-column grid. For example, 12 courses show 9
            // tiles and "View 3 more".
            int shownCount = 9;
            if(courseList.size() <= shownCount) {
                shownCount = courseList.size();
                allCoursesCard.setVisibility(View.GONE);
            } else {
                viewAllText.setText(String.format("View %s more",courseList.size()-shownCount));
                allCoursesCard.setVisibility(View.VISIBLE);
            }
            catCoursesAdapter.setItemCount(shownCount);
            GridLayoutManager layoutManager = new GridLayoutManager(this,3);
            catCoursesRecycler.setLayoutManager(layoutManager);
            catCoursesRecycler.setAdapter(catCoursesAdapter);

        } else {
            categoryCoursesLayout.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(data.getCatName()) && !data.getCatName().equalsIgnoreCase("0")) {
            try {
                String catName = data.getCatName();
                // For "Class N" categories the next class up to 12 is unlocked too
                if(catName.contains("Class") && catName.split(" ").length>1) {
                    int classNo = Integer.parseInt(catName.split(" ")[1]);
                    if(classNo<=11) {
                        nextClassName = "Class " + (classNo+1);
                        alsoIncludedText.setText(String.format("*Unlocks all Courses for %s as well", nextClassName));
                        alsoIncludedText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Uri.Builder encodes the space in the class name when it builds
                                // the path.
                                Uri url = new Uri.Builder()
                                        .scheme("https")
                                        .authority("acmelearn.example")
                                        .appendPath("search")
                                        .appendPath(nextClassName)
                                        .fragment("course")
                                        .build();
                                AppUtils.openUri(url, SubscriptionPaymentActivity.this);
                            }
                        });
                    } else {
                        alsoIncludedText.setVisibility(View.GONE);
                    }
                } else {
                    alsoIncludedText.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                alsoIncludedText.setVisibility(View.GONE);
            }
        } else {
           // With no category, both unlock titles show the generic message.
           unlimitedTitleView.setText(R.string.unlock_all_message);
           unlockAllSubText.setText(R.string.unlock_all_message);
        }

        // A numeric, non-zero balance shows the wallet rows with a tick and saves the total;
        // otherwise both rows are hidden.
        if (!TextUtils.isEmpty(data.getTotalEmoney()) && !data.getTotalEmoney().equalsIgnoreCase("0") && AppUtils.isNumeric(data.getTotalEmoney())) {

            preferences.edit().putString("total_emoney", data.getTotalEmoney()).apply();
            emoneyLayout.setVisibility(View.VISIBLE);

            emoneyLayout3.setVisibility(View.VISIBLE);
            emoneyAmount.setText(String.format("%s%s", data.getShowCurrencySymbol(), data.getTotalEmoney()));
            emoneyAmount2.setText(String.format("%s%s", data.getShowCurrencySymbol(), data.getTotalEmoney()));
            emoneyAmount3.setText(String.format("%s%s", data.getShowCurrencySymbol(), data.getTotalEmoney()));

            emoneyAmount.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_blue_tick_15dp,0,0,0);
            emoneyAmount3.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_blue_tick_15dp,0,0,0);
        }
        else {
            emoneyLayout.setVisibility(View.GONE);
            emoneyLayout3.setVisibility(View.GONE);
        }

        // Plans are shown only when both the monthly and yearly amounts are nonzero. Otherwise the
        // placeholder below carries an error. The bi-yearly plan is optional.
        if (data.getOneMonthAmount() != 0.0 && data.getOneYearAmount() != 0.0) {

            // df prints at most one decimal, so 999.0 prints as "999".
            annualPriceText.setText(String.format("%s%s", data.getShowCurrencySymbol(), df.format(data.getOneYearAmount())));
            annualPriceText2.setText(String.format("%s%s", data.getShowCurrencySymbol(), df.format(data.getOneYearAmount())));
            monthlyPrice.setText(String.format("%s%s", data.getShowCurrencySymbol(), df.format(data.getOneMonthAmount())));
            monthlyPrice2.setText(String.format("%s%s", data.getShowCurrencySymbol(), df.format(data.getOneMonthAmount())));
            if(data.getBiYearlySubscriptionAmount() != 0.0) {
                biYearlyLayout.setVisibility(View.VISIBLE);
                biYearlyLayout2.setVisibility(View.VISIBLE);
                biYearlyPrice.setText(String.format("%s%s", data.getShowCurrencySymbol(), df.format(data.getBiYearlySubscriptionAmount())));
                biYearlyPrice2.setText(String.format("%s%s", data.getShowCurrencySymbol(), df.format(data.getBiYearlySubscriptionAmount())));
            } else {
                biYearlyLayout.setVisibility(View.GONE);
                biYearlyLayout2.setVisibility(View.GONE);
            }

            // A showing amount above the real one is displayed crossed out with the rupee sign,
            // e.g. 3999.0 against a real amount of 2999.0.
            if(data.getBiYearlySubscriptionShowingAmount()!=0.0 && data.getBiYearlySubscriptionShowingAmount()>data.getBiYearlySubscriptionAmount()) {
                String cost = "₹" + df.format(data.getBiYearlySubscriptionShowingAmount());
                SpannableString spannablePriceText = new SpannableString(cost);
                spannablePriceText.setSpan(new StrikethroughSpan(), 0, cost.length(), 0);
                biYearlyCostText.setText(spannablePriceText);
                biYearlyCostText2.setText(spannablePriceText);
            }

            if (data.getOneMonthShowingAmount()!=0.0 && data.getOneMonthShowingAmount() > data.getOneMonthAmount()) {
                String cost = "₹" + df.format(data.getOneMonthShowingAmount());
                SpannableString spannablePriceText = new SpannableString(cost);
                spannablePriceText.setSpan(new StrikethroughSpan(), 0, cost.length(), 0);
                monthlyCostText.setText(spannablePriceText);
                monthlyCostText2.setText(spannablePriceText);
            }
            if (data.getOneYearShowingAmount()!=0.0 && data.getOneYearShowingAmount() > data.getOneYearAmount()) {
                String cost = "₹" + df.format(data.getOneYearShowingAmount());
                SpannableString spannablePriceText = new SpannableString(cost);
                spannablePriceText.setSpan(new StrikethroughSpan(), 0, cost.length(), 0);
                annualCostText.setText(spannablePriceText);
                annualCostText2.setText(spannablePriceText);
            }

			// The offer and message texts are set only when present. An empty offer hides the
			// offer line, while the other texts keep what the layout already shows.
			if (!TextUtils.isEmpty(data.getMonthlyOffer())) {
                monthlyOfferText.setText(data.getMonthlyOffer());
                monthlyOfferText.setVisibility(View.VISIBLE);
                monthlyOfferText2.setText(data.getMonthlyOffer());
                monthlyOfferText2.setVisibility(View.VISIBLE);

            } else {
                monthlyOfferText.setVisibility(View.GONE);
                monthlyOfferText2.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(data.getMonthlySTypeMessage())) {
                monthlyShortText.setText(data.getMonthlySTypeMessage());
                monthlyShortText2.setText(data.getMonthlySTypeMessage());
            }
            if (!TextUtils.isEmpty(data.getYearlySTypeMessage())) {
                annualShortText.setText(data.getYearlySTypeMessage());
                annualShortText2.setText(data.getYearlySTypeMessage());
            }
            if (!TextUtils.isEmpty(data.getBiyearlySTypeMessage())) {
                biYearlyShortText.setText(data.getBiyearlySTypeMessage());
                biYearlyShortText2.setText(data.getBiyearlySTypeMessage());
            }

            if (!TextUtils.isEmpty(data.getMonthlyMessage())) {
                monthlyMessageText.setText(data.getMonthlyMessage());
                monthlyMessageText2.setText(data.getMonthlyMessage());

            }
            if (!TextUtils.isEmpty(data.getYearlyMessage())) {
                annualMessageText.setText(data.getYearlyMessage());
                annualMessageText2.setText(data.getYearlyMessage());
            }
            if (!TextUtils.isEmpty(data.getBiyearlyMessage())) {
                biYearlyMessageText.setText(String.format("%s",data.getBiyearlyMessage()));
                biYearlyMessageText2.setText(String.format("%s",data.getBiyearlyMessage()));
                Logger.log("getBiyearlyMessageLine2",data.getBiyearlyMessage());

            }
            // The default plan depends on the category. Names containing "Class" select the
            // biennial plan and show the popular line; others select the annual plan. The
            // performClick runs onClick, which sets finalAmount and giftPlanType. paymentData must
            // already hold this data, which each caller sets first.
            if (!TextUtils.isEmpty(paymentData.getCatName()) && paymentData.getCatName().contains("Class")) {
                    String popularNowLine2 = "";
                    if (!TextUtils.isEmpty(data.getBiyearlyMessageLine2())) {
                        popularNowLine2 = data.getBiyearlyMessageLine2();
                    }
                    biYearlyLayout.performClick();
                    popularNowText.setText(String.format("Popular now among %s students ・  %s", paymentData.getCatName(), popularNowLine2));
                    popularNowText.setVisibility(View.VISIBLE);
                    popularNowText2.setText(String.format("Popular now among %s students ・ %s", paymentData.getCatName(), popularNowLine2));
                    popularNowText2.setVisibility(View.VISIBLE);
            } else {
                    popularNowText.setVisibility(View.GONE);
                    popularNowText2.setVisibility(View.GONE);
                    annualLayout.performClick();
            }

            // The end date of each plan is kept for openPaymentOptions.
            monthlyEndDate = data.getMonthlyEndDate();
            yearlyEndDate = data.getYearlyEndDate();
            biYearlyEndDate = data.getBiYearlyEndDate();

            // Non-members see the offer views; members get the membership and referral views in
            // the else branch.
            if (!alreadySubscribed) {
                successMessageLayout.setVisibility(View.GONE);
                referralLayout.setVisibility(View.GONE);

                if (data.getJoinedInLastOneHour() != 0) {
                    usersJoinedText.setVisibility(View.VISIBLE);
                    usersJoinedText.setText(String.format(Locale.ENGLISH, "%d users joined in the last hour", data.getJoinedInLastOneHour()));
                } else {
                    usersJoinedText.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(loader)) {
                    // When loader is set, the placeholder stays up for 3 seconds and loader is
                    // then cleared. Later binds therefore hide the placeholder at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                                placeholderLayout.setVisibility(View.GONE);
                            loader = "";
                        }
                    }, 3000);
                } else {
                    placeholderLayout.setVisibility(View.GONE);
                }

                // The offer countdown is shown only in its last 48 hours
                if (data.isShowTimer() && data.getRemainingSeconds() <= 172800) {
                    timerLayout.setVisibility(View.VISIBLE);
                    // Any running countdown is cancelled first, so only one timer updates the
                    // text.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(1000 * (long) (data.getRemainingSeconds()), 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // For example, 3723000 ms left prints "01h 02m 03s" after the offer
                            // name. The offer name becomes part of the format string, so it must
                            // not contain "%".
                            String timer = String.format(Locale.ENGLISH,data.getYearlyOffer() + " ending in %02dh %02dm %02ds", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                            offerTimerText.setText(timer);
                        }
                        @Override
                        public void onFinish() {
                            // When the offer ends the data is reloaded, which rebinds the screen
                            // and hides the timer if the server no longer sends one.
                            fetchSubscriptionDetails();
                        }
                    }.start();

                } else {
                    timerLayout.setVisibility(View.GONE);
                }
            } else {

                // If the cached record of a member says they are not subscribed, it is updated
                // locally and the purchase broadcast is sent.
                if (userSession.getUser() != null && !userSession.getUser().isSubscribed()) {
                    UserData subscribedUser = userSession.getUser();
                    subscribedUser.setSubscribed(true);
                    userSession.saveUserData(subscribedUser);
                    broadcastContentPurchased();
                }
                referralLayout.setVisibility(View.VISIBLE);
                showReferralDetails(data);
                reasonsLayout.setVisibility(View.GONE);
                whatYouGetLayout.setVisibility(View.GONE);
                placeholderLayout.setVisibility(View.GONE);
                // The scroll target is the referral block's top plus the top of its grandparent,
                // so the layout must keep the block two levels inside the scroll content.
                if(scrollToReferral) scrollView.post(new Runnable() {
                    public void run() {
                        int scrollDistance = ((View)referralLayout.getParent().getParent()).getTop() + referralLayout.getTop();
                        scrollView.smoothScrollTo(0, scrollDistance);
                    }
                });
                usersJoinedText.setVisibility(View.GONE);
                extendMessageText.setVisibility(View.VISIBLE);
                infinityMessageText.setText(AppUtils.fromHtml("You are now an<font color='#C19E3A'><br>AcmeLearn Infinity<br></font>member."));
                infinityMessageText2.setText(AppUtils.fromHtml("You are now an<font color='#C19E3A'><br>AcmeLearn Infinity<br></font>member."));
                infinityLayout.setVisibility(View.VISIBLE);

                validMessageText.setText("Valid till " + data.getSubscriptionEndDate());
                validMessageText2.setText("Valid till " + data.getSubscriptionEndDate());
                unlimitedTitleView.setVisibility(View.GONE);
                unlockAllSubText.setVisibility(View.GONE);
                unlockTitleTopText.setVisibility(View.GONE);
                newMessageText.setText(AppUtils.fromHtml("AcmeLearn wishes you a great result in the upcoming exam. If you face any problems - feel free to mail us on <b>support@acmelearn.example</b>"));
                successMessageLayout.setVisibility(View.VISIBLE);


                String endDate = data.getSubscriptionEndDate();
                if (!TextUtils.isEmpty(endDate)) {
                    try {
                        // The date is parsed with the default locale, so the month abbreviation
                        // must match the device language. A parse failure hides the reminder.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
                        Date expiryTime = dateFormat.parse(endDate);
                        long timeSpan = expiryTime.getTime() - System.currentTimeMillis();
                        // Renewal reminder for subscriptions ending within 20 days
                        if (((int) (timeSpan / 86400000)) <= 20) {
                            renewReminderView.setVisibility(View.VISIBLE);
                            expiryWarningLayout.setVisibility(View.VISIBLE);
                            expiryBanner.setVisibility(View.VISIBLE);
                            renewText.setVisibility(View.GONE);
                            successMessageLayout.setVisibility(View.GONE);
                            unlimitedTitleView.setVisibility(View.GONE);
                            unlockAllSubText.setVisibility(View.GONE);
                            // Stored in countDownTimer so that onDestroy cancels this timer.
                            countDownTimer = new CountDownTimer(timeSpan, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // Days come from the span at the start and do not change while
                                    // the timer runs. Hours subtract those days from the hours
                                    // still left. For example, 2 days 5 hours at the start shows 2
                                    // days and 5 hours.
                                    daysText.setText(getString(R.string.time_left_format, TimeUnit.MILLISECONDS.toDays(timeSpan), "Days"));
                                    hoursText.setText(getString(R.string.time_left_format, TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(timeSpan)), "Hours"));
                                    minutesText.setText(getString(R.string.time_left_format, TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), "Minutes"));
                                    secondsText.setText(getString(R.string.time_left_format_without_colon, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)), "Seconds"));
                                }

                                @Override
                                public void onFinish() {
                                    daysText.setText(getString(R.string.time_left_format, 0, "Days"));
                                    hoursText.setText(getString(R.string.time_left_format, 0, "Hours"));
                                    minutesText.setText(getString(R.string.time_left_format, 0, "Minutes"));
                                    secondsText.setText(getString(R.string.time_left_format_without_colon, 0, "Seconds"));
                                }
                            }.start();
                            renewReminderView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUtils.trackEvent(SubscriptionPaymentActivity.this, "Learn Tab Renew Reminder");
                                    Bundle args = new Bundle();
                                    args.putString("catId", categoryId);
                                    args.putString("catName", categoryName);
                                    args.putString("courseId", "0");
                                    args.putString("source", "Learn Tab Renew Reminder");
                                    // ad_text passes the reminder's time-left text into the new
                                    // screen's campaign data.
                                    args.putString("ad_text", timeLeftText.getText().toString());
                                    Intent intent = new Intent(SubscriptionPaymentActivity.this, SubscriptionPaymentActivity.class);
                                    intent.putExtras(args);
                                    // The screen is reordered to the front only when the
                                    // REORDER_TASKS permission is granted.
                                    if (ContextCompat.checkSelfPermission(SubscriptionPaymentActivity.this,
                                            "android.permission.REORDER_TASKS") == PackageManager.PERMISSION_GRANTED){
                                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    }
                                    startActivity(intent);
                                }
                            });
                        } else renewReminderView.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        renewReminderView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // The same placeholder used while loading shows the error text here.
            placeholderLayout.setVisibility(View.VISIBLE);
            placeholderText.setText(R.string.something_went_wrong);
        }
    }


    // Copy and share use the text as currently shown in messageText.
    private void showPaymentLinkDialog(String paymentLink) {
        final Dialog dialog = new Dialog(this);
        final ReasonDialogBinding binding = ReasonDialogBinding.inflate(getLayoutInflater());

        dialog.setCancelable(true);
        dialog.setContentView(binding.getRoot());

        binding.messageText.setText(paymentLink);

        binding.copyButton.setOnClickListener(v -> {
            copyToClipboard(binding.messageText.getText().toString());
            dialog.dismiss();
        });

        binding.shareButton.setOnClickListener(v -> {
            sharePaymentLink(binding.messageText.getText().toString());
            dialog.dismiss();
        });

        binding.closeButton.setOnClickListener(v -> dialog.dismiss());

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    final void showCallWhatsAppDialog() {
        // supportDialog is shared with the FAQ dialog. Any dialog still showing is closed with
        // dismiss() before the field is overwritten, so its cancel handler does not run.
        if (supportDialog != null && supportDialog.isShowing()) {
            supportDialog.dismiss();
        }

        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.dialog_call_whatsapp, null);
        LinearLayout llTitle = view.findViewById(R.id.llTitle);

        // Adds 15dp of padding on the title's start, top and end.
        int margin = DimenUtil.dpToPx(15);
        llTitle.setPaddingRelative(margin, margin, margin, 0);

        TextView callBtn = view.findViewById(R.id.tvCall2);
        TextView whatsAppBtn = view.findViewById(R.id.tvWhatsApp2);

        // Each button closes the dialog with dismiss, then runs the activity's call or chat case
        // through performClick.
        callBtn.setOnClickListener(v -> {
            supportDialog.dismiss();
            callButton.performClick();
        });

        whatsAppBtn.setOnClickListener(v -> {
            supportDialog.dismiss();
            whatsAppText.performClick();
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(true);

        supportDialog = builder.create();

        // Only a real cancel (back press or outside tap) runs this. The call and WhatsApp buttons
        // use dismiss(), which does not fire the cancel listener, so they never trigger
        // contactUsText.
        supportDialog.setOnCancelListener(dialog -> contactUsText.performClick());

        try {
            if (!isFinishing() && !isDestroyed()) {
                supportDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Opens a searchable FAQ list together with a form for other questions. It replaces the
    // activity's faqAdapter and displayedQuestions, which onClick's view-more case reads
    // afterwards. paymentData must be set.
    private void showFaqDialog() {

        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.dialog_infinity_faq, null);

        NonScrollExpandableListView elv = view.findViewById(R.id.elvFrequentQuestions);
        LinearLayout llDifferentQuestion = view.findViewById(R.id.llDifferentQuestion);
        TextView tvSubmitProblem = view.findViewById(R.id.tvSubmitProblem);
        TextView tvAskDiffQ = view.findViewById(R.id.tvAskDifferent);
        TextView tvCheckFaq = view.findViewById(R.id.tvCheckFaq);
        EditText etComment = view.findViewById(R.id.etComment);

        String[] strQuestions = getResources().getStringArray(R.array.questions);
        displayedQuestions = new ArrayList<>(Arrays.asList(strQuestions));
        String[] strAnswers = getResources().getStringArray(R.array.answers);
        ArrayList<String> finalAnswers = new ArrayList<>(Arrays.asList(strAnswers));

        if (paymentData.getCatName().equalsIgnoreCase("0")) {
            displayedQuestions.remove(2);
            finalAnswers.remove(2);
        } else {
            for (int i = 0; i < displayedQuestions.size(); i++) {
                String question = displayedQuestions.get(i);
                question = question.replaceAll("NEET", paymentData.getCatName());
                displayedQuestions.set(i, question);
            }
            for (int i = 0; i < finalAnswers.size(); i++) {
                String answer = finalAnswers.get(i);
                answer = answer.replaceAll("NEET", paymentData.getCatName());
                finalAnswers.set(i, answer);
            }
        }

        if (paymentData.getWhatYouGet() != null && paymentData.getWhatYouGet().size() != 0) {
            displayedQuestions.add(String.format("What all is included for %s under ValmeRix Infinity?", paymentData.getCatName()));
            StringBuilder answer = new StringBuilder();
            answer.append("<ul>");
            for (String item : paymentData.getWhatYouGet()) {
                answer.append("<li>&nbsp;").append(item).append("\n\n</li>");
            }
            finalAnswers.add(answer.toString());
        }

        // Unfiltered copies, used to restore the lists after a search
        ArrayList<String> originalQuestions = new ArrayList<>(displayedQuestions);
        ArrayList<String> originalAnswers = new ArrayList<>(finalAnswers);


        // In list mode the group count follows the list size, so filtering the shared lists and
        // notifying the adapter is enough to redraw.
        faqAdapter = new FaqExpandableAdapter(displayedQuestions, finalAnswers, true);
        elv.setAdapter(faqAdapter);
        faqAdapter.setCount(displayedQuestions.size());
        faqAdapter.notifyDataSetChanged();

        EditText etSearch = view.findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void afterTextChanged(Editable s) {
                // Filters by a case-insensitive substring of the trimmed text; for example, "pay"
                // keeps any question containing "Payment". Answers are copied at the same index so
                // the two lists stay paired. Empty text restores both lists from the copies.
                String searchText = s.toString().trim();

                if (!TextUtils.isEmpty(searchText)) {
                    displayedQuestions.clear();
                    finalAnswers.clear();

                    for (int i = 0; i < originalQuestions.size(); i++) {
                        String question = originalQuestions.get(i);
                        if (question.toLowerCase().contains(searchText.toLowerCase())) {
                            displayedQuestions.add(question);
                            String answer = originalAnswers.get(i);
                            finalAnswers.add(answer);
                        }
                    }
                    faqAdapter.notifyDataSetChanged();
                } else {
                    displayedQuestions.clear();
                    displayedQuestions.addAll(originalQuestions);
                    finalAnswers.clear();
                    finalAnswers.addAll(originalAnswers);
                    faqAdapter.notifyDataSetChanged();
                }
            }
        });

        // Switching to the question form clears the search and restores the full lists, so the
        // list is complete when the user comes back.
        tvAskDiffQ.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View view) {
                elv.setVisibility(View.GONE);
                etSearch.setVisibility(View.GONE);
                tvAskDiffQ.setVisibility(View.GONE);
                llDifferentQuestion.setVisibility(View.VISIBLE);

                etSearch.setText("");
                displayedQuestions.clear();
                displayedQuestions.addAll(originalQuestions);
                finalAnswers.clear();
                finalAnswers.addAll(originalAnswers);
                faqAdapter.notifyDataSetChanged();
            }
        });

        // Text that is empty after trimming gets a toast instead of a report.
        tvSubmitProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(etComment.getText().toString().trim()))
                    submitPaymentProblem(4, 0, etComment.getText().toString().trim(), false);
                else
                    Toast.makeText(SubscriptionPaymentActivity.this, "Please explain your problem", Toast.LENGTH_LONG).show();
            }
        });


        // Switches back from the form to the search box and the list.
        tvCheckFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etSearch.setVisibility(View.VISIBLE);
                elv.setVisibility(View.VISIBLE);
                tvAskDiffQ.setVisibility(View.VISIBLE);
                llDifferentQuestion.setVisibility(View.GONE);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(true);

        supportDialog = builder.create();

        // As in showCallWhatsAppDialog, cancelling the FAQ dialog is treated as pressing the
        // activity's contact-us button.
        supportDialog.setOnCancelListener(dialog -> contactUsText.performClick());

        try {
            if (!isFinishing() && !isDestroyed()) {
                supportDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Collects the recipient's name, email and phone, then starts checkout for the selected plan
    // as a gift. Each field only has to be non-empty, so text of spaces passes.
    private void showGiftDetailsDialog() {
        final Dialog dialog = new Dialog(this);
        final GiftFormBinding binding = GiftFormBinding.inflate(getLayoutInflater());
        dialog.setCancelable(true);
        dialog.setContentView(binding.getRoot());

        binding.submitButton.setOnClickListener(v -> {
            if (binding.nameInput.getText().toString().isEmpty())
                Toast.makeText(this, "Please enter name", Toast.LENGTH_SHORT).show();
            else if (binding.emailInput.getText().toString().isEmpty())
                Toast.makeText(this, "Please enter email", Toast.LENGTH_SHORT).show();
            else if (binding.phoneInput.getText().toString().isEmpty())
                Toast.makeText(this, "Please enter contact number", Toast.LENGTH_SHORT).show();
            else {
                // The gift details reach the payment screen as extras set in openPaymentOptions.
                dialog.dismiss();
                openPaymentOptions(binding.nameInput.getText().toString(), binding.emailInput.getText().toString(), binding.phoneInput.getText().toString());
            }
        });

        // Transparent window background, as in showPaymentLinkDialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    // Shows the gift's recipient, code and share options after the server confirms a gifted
    // purchase. The share text depends on giftPlanType, which still holds the plan chosen before
    // checkout.
    private void showGiftSuccessDialog(TransactionStatusModel details) {

        Logger.log("amount", details.getAmount());
        Logger.log("name", details.getGiftSubName());
        Logger.log("email", details.getGiftSubEmailId());
        Logger.log("phone", details.getGiftSubphn());
        Logger.log("coupon", details.getGiftSubCoupon());

        String message = "";
        final Dialog dialog = new Dialog(this);
        final GiftSuccessBinding binding = GiftSuccessBinding.inflate(getLayoutInflater());
        dialog.setCancelable(true);
        dialog.setContentView(binding.getRoot());

        binding.titleText.setText(String.format("You have successfully gifted ValmeRix infinity subscription to %s!", details.getGiftSubName()));
        binding.emailText.setText(String.format("Email: %s", details.getGiftSubEmailId()));
        binding.phoneText.setText(String.format("Ph: %s", details.getGiftSubphn()));
        binding.giftCodeText.setText(String.format("Gifting code: %s ", details.getGiftSubCoupon()));

        // Plan types 1, 2 and 4 give validity texts of 1 Month, 1 Year and 2 Years. Any other
        // value, including the initial -1, leaves message empty, so both share buttons send empty
        // text.
        if (giftPlanType == 1)
            message = String.format("I am gifting you ValmeRix Infinity for your better understanding of concepts. You can use this gift code: %s valid for 1 Month and be a part of ValmeRix Infinity.  %s", details.getGiftSubCoupon(), details.getSubscriptionPageLink());
        else if (giftPlanType == 2)
            message = String.format("I am gifting you ValmeRix Infinity for your better understanding of concepts. You can use this gift code: %s valid for 1 Year and be a part of ValmeRix Infinity.  %s", details.getGiftSubCoupon(), details.getSubscriptionPageLink());
        else if (giftPlanType == 4)
            message = String.format("I am gifting you ValmeRix Infinity for your better understanding of concepts. You can use this gift code: %s valid for 2 Years and be a part of ValmeRix Infinity.  %s", details.getGiftSubCoupon(), details.getSubscriptionPageLink());

        String shareText = message;
        binding.shareTitleText.setText(String.format("Share this code with %s ", details.getGiftSubName()));
        binding.stepOneText.setText(String.format("1. Tell %s to Login to ValmeRix with their email id  ", details.getGiftSubName()));

        // Only the link part is tappable: the span runs from just after the colon to the start of
        // "or".
        String textToDisplay = String.format("2. Open the link: %s or go to subscription page on the app", details.getSubscriptionPageLink());
        SpannableString spannableString = new SpannableString(textToDisplay);

        ClickableSpan linkSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                final String url = details.getSubscriptionPageLink();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };
        spannableString.setSpan(linkSpan, textToDisplay.indexOf(":") + 1, textToDisplay.indexOf("or"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.linkText.setText(spannableString);
        binding.linkText.setMovementMethod(LinkMovementMethod.getInstance());
        binding.linkText.setHighlightColor(Color.TRANSPARENT);

        // The general share checks for a receiving app first; the WhatsApp button instead catches
        // the exception thrown when the app is missing.
        binding.shareButton.setOnClickListener(v -> {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            if (sendIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(sendIntent, "Share using"));
            } else {
                Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
            }
        });

        binding.whatsAppButton.setOnClickListener(v -> {
            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.setType("text/plain");
            whatsappIntent.setPackage("com.whatsapp");
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            try {
                startActivity(whatsappIntent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
            }
        });

        // Done closes this screen with RESULT_OK and no exit animation.
        binding.doneButton.setOnClickListener(v -> {
            dialog.dismiss();
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(0, 0);
        });

        binding.closeButton.setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    // Lists problems for either the membership purchase or the payment options, relabels the
    // submit button for the chosen problem, and hands submission to ContactUsClickListener.
    private void showProblemDialog(boolean isInfinity) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_contact_us, null);
        final LinearLayout bankLayout = view.findViewById(R.id.llBankDetails);
        final EditText etComment = view.findViewById(R.id.etComment);
        final TextView tvSubmit = view.findViewById(R.id.tvSubmitProblem);
        final TextView tvHeader = view.findViewById(R.id.tvHeader);
        final TextView tvSubHeader = view.findViewById(R.id.tvSubHeader);
        final TextView tvExtraCharges = view.findViewById(R.id.tvExtraCharges);
        final TextView tvCallWhatsApp = view.findViewById(R.id.tvCallWhatsApp);
        final TextView tvCheckFaq = view.findViewById(R.id.tvCheckFaq);
        final ListView lvOptions = view.findViewById(R.id.lvOptions);
        tvSubHeader.setText("Please select a problem:");
        final String[] problemOptions;
        if (isInfinity) {
            tvHeader.setText("Not able to Purchase Infinity");
            problemOptions = getResources().getStringArray(R.array.infinity_problems);
        } else {
            tvHeader.setText("Facing problem with Payment Options");
            problemOptions = getResources().getStringArray(R.array.payment_option_problems);
        }
        // A one-element array lets the item listener store the choice where the submit listener,
        // built with the same array, can read it.
        final int[] selectedOption = new int[1];
        final NeedHelpOptionsAdapter adapter = new NeedHelpOptionsAdapter(this, new ArrayList<>(Arrays.asList(problemOptions)), true);
        lvOptions.setAdapter(adapter);
        lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedOption[0] = position;
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                tvSubmit.setVisibility(View.VISIBLE);
                // Positions 0, 3 and 4 submit a problem, 1 offers bank details, and 2 offers the
                // COD option with the extra-charges note. Any other position only shows the
                // button.
                switch (position) {
                    case 0:
                    case 3:
                    case 4:
                        tvSubmit.setText(R.string.submit_problem);
                        tvExtraCharges.setVisibility(View.GONE);
                        break;
                    case 1:
                        tvSubmit.setText("Get Bank Details");
                        tvExtraCharges.setVisibility(View.GONE);
                        break;
                    case 2:
                        tvSubmit.setText("Get COD Option");
                        tvExtraCharges.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        tvSubmit.setOnClickListener(new ContactUsClickListener(SubscriptionPaymentActivity.this, selectedOption, lvOptions, etComment, tvCheckFaq, tvSubHeader, tvHeader, tvSubmit, isInfinity, bankLayout, tvCallWhatsApp, problemOptions));
        // Unlike cancel, dismiss does not fire the cancel listener below, so going to the FAQs
        // does not also reopen contact-us.
        tvCheckFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportDialog.dismiss();
                showFaqDialog();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(true);
        supportDialog = builder.create();
        // Cancelling the dialog acts like the contact-us button; onBackPressed does the same when
        // this dialog is open.
        supportDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                contactUsText.performClick();
            }
        });
        try {
            if (!isFinishing() && !isDestroyed())
                supportDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Starts the payment screen for the selected plan and sets a reminder alarm for 15 minutes
    // later. The gift fields are empty for a normal purchase.
    private void openPaymentOptions(String giftName, String giftEmail, String giftPhn) {
        Intent intent = new Intent(this, PaymentOptionActivity.class);
        intent.putExtra("catId", categoryId);
        intent.putExtra("catName", categoryName);
        intent.putExtra("courseId", courseId);
        intent.putExtra("purchaseType", giftPlanType);
        intent.putExtra("inviteCode", inviteCode);
        // The amounts come from the last plan click, so they include any coupon or wallet change
        // applied by then.
        intent.putExtra("finalAmount", finalAmount);
        intent.putExtra("actualAmount", actualAmount);

        intent.putExtra("GiftEmail", giftEmail);
        intent.putExtra("GiftName", giftName);
        intent.putExtra("GiftPhn", giftPhn);
        Logger.log("purchaseType>", "" + giftPlanType);
        // Plan type 1 sends the monthly end date and 2 the yearly one. Any other value, including
        // the default -1, sends the biennial end date as "subscriptionValidDate".
        if (giftPlanType == 1) {
            intent.putExtra("subscriptionValidDate", monthlyEndDate);
            Logger.log("EndDate>", "" + monthlyEndDate);
        } else if (giftPlanType == 2) {
            intent.putExtra("subscriptionValidDate", yearlyEndDate);
            Logger.log("EndDate>", "" + yearlyEndDate);
        } else {
            intent.putExtra("subscriptionValidDate", biYearlyEndDate);
            Logger.log("EndDate>", "" + biYearlyEndDate);
        }
        // Request code 100 routes the result to onActivityResult.
        startActivityForResult(intent, 100);
        // Remind the user to complete the purchase in 15 minutes
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis() + 15 * 60 * 1000);

            // The reminder carries an intent that reopens this screen, plus the category, texts
            // and icon for the notification.
            Intent reopenIntent = new Intent(SubscriptionPaymentActivity.this, SubscriptionPaymentActivity.class);
            Intent notificationIntent = new Intent(SubscriptionPaymentActivity.this, MyNotificationPublisher.class);
            notificationIntent.putExtra("catId", categoryId);
            notificationIntent.putExtra("catName", categoryName);
            notificationIntent.putExtra("intent", reopenIntent);
            notificationIntent.putExtra("title", "Smarter Learning = Smarter You \uD83D\uDE0E");
            notificationIntent.putExtra("text", "Don't let the offer go. Tap to complete your purchase now.");
            notificationIntent.putExtra("icon", R.mipmap.notification_large);
            // The notification id and the request code are both 1140, the same request code
            // cancelReminderNotification uses.
            notificationIntent.putExtra(MyNotificationPublisher.NOTIFICATION_ID, 1140);
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(SubscriptionPaymentActivity.this, 1140, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (manager != null) {
                // Cancelling and then setting keeps a single pending reminder and moves it to 15
                // minutes after the latest call. Any failure in this block is ignored.
                manager.cancel(pendingIntent);
                manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        } catch (Exception e) {
        }
    }

    // Reports a failed or cancelled payment, sending transactionId as the order id. The response
    // is ignored.
    private void reportPaymentCancelled(String message) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("OrderId", transactionId)
                .add("Message", message)
                .build();
        RestClient.getNewApiInterface().paymentCancelledByUser(commonParams.getMap())
                .enqueue(new ResponseResolver<StatusMessage>(this, "CancelledPaymentByUser", commonParams.toString()) {
                    @Override
                    public void success(StatusMessage data) {
                    }

                    @Override
                    public void failure(APIError error) {
                    }
                });
    }


    // Sends the content_purchased action through LocalBroadcastManager, which reaches only
    // receivers in this app process.
    private void broadcastContentPurchased() {
        Intent intent = new Intent("content_purchased");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // Fires FailureStatusReceiver one hour after a failed payment
    private void scheduleFailureAlarm() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis() + 60 * 60 * 1000);

        // Uses request code -273 with FLAG_UPDATE_CURRENT. Cancelling and then setting keeps one
        // pending check, moved to an hour after the latest failure.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(this, -273, new Intent(this, FailureStatusReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            manager.cancel(pendingIntent);
            manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    // Fills the member's referral panel: the invite code with the reward amount, and a list of
    // steps built from matching string and icon arrays.
    private void showReferralDetails(SubscriptionPaymentData data) {
        referralMessageText.setText(AppUtils.fromHtml("Share your invite code <b>" + data.getReferralCode() + "</b><br>Earn " + "Rs " + data.getInviteAmount() + " for every friend you invite"));
        String[] strings = getResources().getStringArray(R.array.referral_string);
        TypedArray typedArray = getResources().obtainTypedArray(R.array.referral_icons);
        // The icon array needs at least as many entries as the string array, and the string array
        // needs at least three entries.
        int[] icons = new int[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            icons[i] = typedArray.getResourceId(i, 0);
        }
        ArrayList<Reason> reasons = new ArrayList<>();
        // Replaces every "20" in the second and third steps with the invite amount, so "20"
        // becomes "50" when the amount is "50".
        strings[1] = strings[1].replace("20", data.getInviteAmount());
        strings[2] = strings[2].replace("20", data.getInviteAmount());
        for (int i = 0; i < strings.length; i++) {
            reasons.add(new Reason(icons[i], strings[i]));
        }
        // The typed array is recycled once its resource ids have been copied out.
        typedArray.recycle();
        referralList.setLayoutManager(new LinearLayoutManager(this));
        referralList.setAdapter(new ReferralRewardsAdapter(this, reasons));
    }


    // Shares the link text through the system chooser, with "Payment Link: " in front of it.
    private void sharePaymentLink(String link) {
        String shareText = "Payment Link: " + link;
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(sharingIntent, "Payment Link"));
    }

    // Shows how much Learnly Money was applied; OK confirms by clicking the proceed-to-pay card.
    private void showEmoneyApplied(double appliedAmount) {

        View view = View.inflate(this, R.layout.dialog_coupon_applied, null);
        TextView tvCouponName = view.findViewById(R.id.tvCouponName);
        TextView tvCouponDiscount = view.findViewById(R.id.tvCouponDiscount);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        TextView tvSavings = view.findViewById(R.id.tvSavings);
        TextView tvOkay = view.findViewById(R.id.tvOkay);


        tvMessage.setVisibility(View.GONE);
        tvCouponName.setText("Learnly Money applied!");
        tvCouponDiscount.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(appliedAmount)));
        tvSavings.setText("Saved by applying Learnly Money");
        // The OK label repeats the pay-now bar's price and plan text as they are when the dialog
        // opens.
        tvOkay.setText(payNowPriceText.getText() + " " + payNowPlanText.getText());
        tvOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK button taps the proceed-to-pay card before closing the dialog.
                proceedToPayCard.performClick();
                couponDialog.dismiss();
            }
        });
        // A confirmation still showing is closed first; couponDialog is shared with the coupon
        // confirmation.
        if (null != couponDialog && couponDialog.isShowing()) {
            couponDialog.dismiss();
            couponDialog = null;
        }
        couponDialog = new Dialog(this);
        couponDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        couponDialog.setContentView(view);
        couponDialog.setCancelable(true);
        if (null != couponDialog && null != couponDialog.getWindow())
            couponDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        try {
            if (!isFinishing() && !isDestroyed())
                couponDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Asks a follow-up question for the chosen leave reason, using reasonHints at the same index.
    // Submit gets no click listener here; FeedbackDialogShowListener receives the input field and
    // the position when the dialog shows. Skip finishes the screen.
    private void showAnswerDialog(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_answer, null);
        EditText etUserInput = view.findViewById(R.id.etUserInput);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_valmerix_50dp);
        builder.setTitle(R.string.valmerix);
        builder.setCancelable(false);
        builder.setMessage(reasonHints[position]);
        builder.setView(view);
        builder.setPositiveButton(R.string.submit, null);
        builder.setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.setOnShowListener(new FeedbackDialogShowListener(this, etUserInput, position));
        try {
            if (!isFinishing() && !isDestroyed())
                alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Calls WebView.onPause through reflection; any exception is only printed.
    private void pauseWebView() {
        try {
            WebView.class.getMethod("onPause").invoke(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns the resources' asset manager; the Typeface.createFromAsset calls go through this
    // method.
    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    // Handles the payment screen's result. OK checks the purchase. Codes 3 and 0 show the failure
    // panel, report the failure and schedule the follow-up alarm.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {
            // Without extras, the previous transactionId is kept.
            if (data != null && data.getExtras() != null)
                transactionId = data.getExtras().getString("txnId", "");
            String txnMessage;
            // Fallback contact number for the failure statement when the data has none.
            String contactNumber = "9000000000";
            if (paymentData != null && !TextUtils.isEmpty(paymentData.getContactNumber())) {
                contactNumber = paymentData.getContactNumber();
            }
            if (resultCode == RESULT_OK) {
                Logger.log("transactionID>>", transactionId);
                fetchGiftCoupon(transactionId);
            } else if (resultCode == 3) {
                UserData userData1 = userSession.getUserData();
                if (userData1 != null && !userData1.isMobileVerified()) {
                    Intent phoneIntent = new Intent(this, PhoneVerifyActivity.class);
                    phoneIntent.putExtra("isSuccess", false);
                    phoneIntent.putExtra("header", "Please share your contact details so that we can get back to you");
                    startActivity(phoneIntent);
                }
                txnMessage = "Transaction Failed";
                Toast.makeText(SubscriptionPaymentActivity.this, txnMessage, Toast.LENGTH_LONG).show();
                failureTxnIdText.setText(String.format("Transaction Id: %s", transactionId));
                failureAmountText.setText(String.format("Amount: %s%s", paymentData != null ? paymentData.getShowCurrencySymbol() : "", finalAmount));
                failureStatementText.setText(AppUtils.fromHtml(getString(R.string.failure_statement, contactNumber)));
                failureLayout.setVisibility(View.VISIBLE);
                payNowPriceText.setVisibility(View.GONE);
                reportPaymentCancelled(txnMessage);
                // failed_status records the failure in preferences before the alarm is set.
                preferences.edit().putBoolean("failed_status", true).apply();
                scheduleFailureAlarm();
                return;
            } else if (resultCode == 0) {
                UserData userData1 = userSession.getUserData();
                if (userData1 != null && !userData1.isMobileVerified()) {
                    Intent phoneIntent = new Intent(this, PhoneVerifyActivity.class);
                    phoneIntent.putExtra("isSuccess", false);
                    phoneIntent.putExtra("header", "Please share your contact details so that we can get back to you");
                    startActivity(phoneIntent);
                }
                txnMessage = "Transaction Failed";
                Toast.makeText(SubscriptionPaymentActivity.this, txnMessage, Toast.LENGTH_LONG).show();
                failureTxnIdText.setText(String.format("Transaction Id: %s", transactionId));
                failureAmountText.setText(String.format("Amount: %s%s", paymentData != null ? paymentData.getShowCurrencySymbol() : "", finalAmount));
                failureStatementText.setText(AppUtils.fromHtml(getString(R.string.failure_statement, contactNumber)));
                failureLayout.setVisibility(View.VISIBLE);
                payNowPriceText.setVisibility(View.GONE);
                reportPaymentCancelled("Transaction Cancelled");
                preferences.edit().putBoolean("failed_status", true).apply();
                scheduleFailureAlarm();
                return;
            }
        } else if (requestCode == 555) {
            if (resultCode == RESULT_OK) {
                openPaymentOptions("", "", "");
            }
        }
    }

    // Back closes an open support dialog and reopens contact-us. For non-members it counts presses
    // and may ask why they are leaving. Members simply leave.
    @Override
    public void onBackPressed() {
        if (supportDialog != null && supportDialog.isShowing()) {
            supportDialog.dismiss();
            contactUsText.performClick();
        } else if (!alreadySubscribed) {
            // The counter is kept in preferences, so it carries across visits. For example, a
            // stored 5 shows the survey and becomes 6, while a stored 0 or 6 just leaves and
            // becomes 1 or 7.
            long backPressCount = preferences.getLong("infinity_back_pressed", 0);
            // Every fifth back press asks the user why they are leaving
            if (backPressCount > 0 && backPressCount % 5 == 0 && paymentSuccessView.getVisibility() == View.GONE && failureLayout.getVisibility() == View.GONE && !problemSubmitted) {
                // The count is raised before the survey opens, so the next press leaves normally.
                preferences.edit().putLong("infinity_back_pressed", ++backPressCount).apply();
                final View view = LayoutInflater.from(this).inflate(R.layout.dialog_title, null);
                TextView tvHeader = view.findViewById(R.id.tvHeader);
                tvHeader.setText("Facing Problems in Joining Infinity?");
                TextView tvSubHeader = view.findViewById(R.id.tvSubHeader);
                tvSubHeader.setText("Please select a reason stopping you");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCustomTitle(view);
                // The survey cannot be cancelled; back does not close it, so a reason has to be
                // chosen.
                builder.setCancelable(false);
                NeedHelpOptionsAdapter adapter = new NeedHelpOptionsAdapter(this, new ArrayList<>(Arrays.asList(reasonOptions)), true);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which > -1 && which < reasonOptions.length) {
                            alertDialog.dismiss();
                            // Option 3 ("Show me the payment options") has no hint text, so it
                            // taps the proceed-to-pay card instead of opening the feedback dialog.
                            if (which == 3) {
                                proceedToPayCard.performClick();
                            } else
                                showAnswerDialog(which);
                        }
                    }
                });
                alertDialog = builder.create();
                try {
                    if (!isFinishing() && !isDestroyed())
                        alertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The survey is also skipped while the success or failure panel is showing or
                // after a problem report, but the press still counts.
                preferences.edit().putLong("infinity_back_pressed", ++backPressCount).apply();
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

	// Routes clicks from every view registered with this listener. Several ids share a case, so
	// the top and bottom copies behave alike.
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			// Retry shares the payment case. The wallet is applied first, with a toast instead of
			// a dialog, so the amount sent to checkout includes it.
			case R.id.btnRetry:
			case R.id.cvProceedToPay:
				analytics.logEvent("Sub_bottom_join_for_floating_click", null);
				trackPageEvent(payNowPriceText.getText().toString(), "Sub_bottom_join_for_floating_click");
				applyEmoney(false);
				// A selected plan with a zero amount is refused with a toast; with no plan
				// selected (-1), checkout still opens.
				if (finalAmount == 0.0 && giftPlanType != -1) {
					Toast.makeText(this, "Please select an option first", Toast.LENGTH_LONG).show();
					break;
				}
				openPaymentOptions("", "", "");
				break;

			// The loading screen's retry button reloads the plan data.
			case R.id.btnOk:
				fetchSubscriptionDetails();
				break;

			// Continue closes the screen with RESULT_OK and no animation.
			case R.id.btnContinue:
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(0, 0);
				break;

			case R.id.tvAskToPay:
				analytics.logEvent("Sub_ask_to_pay", null);
				startDirectPayment();
				break;

			// The wallet labels and rows apply the wallet and show the savings dialog.
			case R.id.tvApplyWallet:
			case R.id.llWallet:
			case R.id.llWallet3:
			case R.id.tvApplyWallet3:
				applyEmoney(true);
				break;

			// Shares the member's referral link through WhatsApp only; paymentData must be set.
			case R.id.tvWhatsApp1:
			case R.id.tvWhatsApp3:
				String msg = "I just joined StudyHub Infinity! You should try it too. You can also use my code "+paymentData.getReferralCode()+" for a sweet discount as well. https://studyhub.example/Subscription?invite="+paymentData.getReferralCode();

				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, msg);
				intent.setPackage("com.whatsapp");

				if(intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				}else {
					Toast.makeText(this, "Please install WhatsApp to use this", Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.tvWhatsApp2:
			case R.id.tvWhatsApp:
				trackPageEvent(whatsAppText.getText().toString(), "Sub_contact_us_whatsapp");

				intent = new Intent(Intent.ACTION_VIEW);
				// Opens a chat link with the server's WhatsApp number, or a fixed fallback number.
				// If no app handles it, a toast is shown.
				intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + (paymentData != null && !TextUtils.isEmpty(paymentData.getWhatsAppNumber()) ? paymentData.getWhatsAppNumber() : "915550100100")));
				if(intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				}else {
					Toast.makeText(this, "Please install WhatsApp to use this", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.tvCall2:
			case R.id.tvCall:
				intent = new Intent(Intent.ACTION_DIAL);
				// Dials the server's number or a fixed fallback. With no dialer, nothing happens.
				intent.setData(Uri.parse("tel:" + (paymentData != null && !TextUtils.isEmpty(paymentData.getContactNumber()) ? paymentData.getContactNumber() : "5550100100")));
				if(intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				}
				break;
			case R.id.tvMail:
				trackPageEvent(emailText.getText().toString(), "Sub_contact_us_email");
				// Opens a mail app addressed to support; with no mail app, nothing happens.
				intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@studyhub.example"));
				if(intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				}
				break;

			// Builds the contact-us dialog. Position 3 turns it into a free-text form, 2 opens the
			// FAQs, 1 opens payment-option problems and 0 opens purchase problems.
			case R.id.tvContactUs:

				View contactView = LayoutInflater.from(this).inflate(R.layout.dialog_contact_us,null);
				final EditText etComment = contactView.findViewById(R.id.etComment);
				TextView tvSubmit = contactView.findViewById(R.id.tvSubmitProblem);
				final TextView tvHeader = contactView.findViewById(R.id.tvHeader);
				final TextView tvSubHeader = contactView.findViewById(R.id.tvSubHeader);
				final TextView tvCheckFaq = contactView.findViewById(R.id.tvCheckFaq);
				final ListView lvNeedHelpOptions = contactView.findViewById(R.id.lvOptions);
				tvHeader.setText("Need help?");
				tvSubHeader.setText("Please select a problem:");

				final String[] needHelpOptions = getResources().getStringArray(R.array.need_help);
				final ArrayList<String> options = new ArrayList<>(Arrays.asList(needHelpOptions));
				final ListAdapter needHelpAdapter = new NeedHelpOptionsAdapter(SubscriptionPaymentActivity.this, options, true);
				lvNeedHelpOptions.setAdapter(needHelpAdapter);
				lvNeedHelpOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						switch (position) {
							case 3:
								lvNeedHelpOptions.setVisibility(View.GONE);
								etComment.setVisibility(View.VISIBLE);
								tvCheckFaq.setVisibility(View.VISIBLE);
								tvSubmit.setVisibility(View.VISIBLE);
								tvSubHeader.setVisibility(View.GONE);
								tvHeader.setText("How can we help you?");
								break;

							case 2:
								alertDialog.dismiss();
								showFaqDialog();
								break;
							case 1:
								alertDialog.dismiss();
								showProblemDialog(false);
								break;
							case 0:
								alertDialog.dismiss();
								showProblemDialog(true);
								break;
						}
						// The tapped option is logged after the switch, whichever position was
						// tapped.
						Bundle bundleAnalytics = new Bundle();
						// needHelpOptions[position] assumes the adapter shows exactly the need_help
						// entries in the same order.
						bundleAnalytics.putString("Option", needHelpOptions[position]);
						analytics.logEvent("Sub_contact_us_popup_click", bundleAnalytics);
					}
				});
				tvSubmit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(etComment.getText().toString().trim())) {
							submitPaymentProblem(4, 0, etComment.getText().toString().trim(), false);
						} else {
							Toast.makeText(SubscriptionPaymentActivity.this, "Please explain your problem", Toast.LENGTH_LONG).show();
						}
					}
				});
				tvCheckFaq.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						showFaqDialog();
					}
				});
				AlertDialog.Builder helpDialogBuilder = new AlertDialog.Builder(this);
				helpDialogBuilder.setView(contactView);
				helpDialogBuilder.setCancelable(true);
				// Held in alertDialog, which the option handlers dismiss before they open the next
				// dialog.
				alertDialog = helpDialogBuilder.create();

				alertDialog.setOnKeyListener(new Dialog.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

						// Back from the free-text form restores the option list and header texts
						// instead of closing. Back from the list dismisses the dialog. Both act on
						// the key's release, so one press does only one of them.
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
							if (etComment.getVisibility() == View.VISIBLE) {
								tvHeader.setText("Need help?");
								tvSubHeader.setText("Please select a problem:");
								tvSubHeader.setVisibility(View.VISIBLE);
								lvNeedHelpOptions.setVisibility(View.VISIBLE);
								etComment.setVisibility(View.GONE);
								tvSubmit.setVisibility(View.GONE);
								tvCheckFaq.setVisibility(View.GONE);
							} else {
								alertDialog.dismiss();
							}
						}
						// Returning true consumes every key event, including the back key's press,
						// so on back only the release handling above takes effect.
						return true;
					}
				});
				try {
					if (!isFinishing() && !isDestroyed()) {
						analytics.logEvent("Sub_contact_us_popup_view", null);
						alertDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			// Requests a referral reward claim. Status 200 confirms with a toast, any other status
			// shows an error, and a failed request shows nothing from here.
			case R.id.tvClaim:
				CommonParams claimParams = new CommonParams.Builder()
						.add("token", userSession.getToken())
						.add("apiKey", "YOUR_API_KEY")
						.build();
				RestClient.getNewApiInterface().claimForReferral(claimParams.getMap())
						.enqueue(new ResponseResolver<StatusMessage>(this, true, true, "ClaimForReferral", claimParams.toString()) {
							@Override
							public void success(StatusMessage statusMessage) {
								if (statusMessage.getStatus() == 200) {
									Toast.makeText(SubscriptionPaymentActivity.this,"We have received your request and will contact you soon", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(SubscriptionPaymentActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void failure(APIError error) {
							}
						});
				break;
			case R.id.tvRefer:
				CommonParams parameters = new CommonParams.Builder()
						.add("token", userSession.getToken())
						.add("apiKey", "YOUR_API_KEY")
						.build();
				RestClient.getNewApiInterface().getUserSpecificCouponCode(parameters.getMap())
						.enqueue(new ResponseResolver<StatusMessage>(this, true, true, "GetUserSpecificCouponInstallLink", parameters.toString()) {
							@Override
							public void success(StatusMessage statusMessage) {
								if (!TextUtils.isEmpty(statusMessage.getMessage())) {
									// Builds a store install link with the user's code as the
									// referrer and opens the share chooser.
									inviteShareText = "Hey, I am using the StudyHub app for learning videos, tests & discussions. I am sure you would love it too! It will be fun together, just try it out:" + " https://play.google.com/store/apps/details?id=com.example.studyhub" + "&referrer=" + statusMessage.getMessage();
									Intent intent = new Intent(Intent.ACTION_SEND);
									intent.setType("text/plain");
									intent.putExtra(Intent.EXTRA_TEXT, inviteShareText);
									startActivity(Intent.createChooser(intent, "Share using"));
								} else {
									Toast.makeText(SubscriptionPaymentActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void failure(APIError error) {
							}
						});
				break;
			case R.id.tvGiftToSomeone:
				analytics.logEvent("Sub_gift_infinity", null);
				showGiftDetailsDialog();
				break;
			case R.id.tvShare3:
			case R.id.tvShare1:
				// Shares the member's referral link through the chooser; paymentData must be set.
				String referralCode = paymentData.getReferralCode();
				String shareMessage = "I just joined StudyHub Infinity! You should try it too. You can also use my code "+referralCode+" for a sweet discount as well. https://studyhub.example/Subscription?invite=" + referralCode;

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
				startActivity(Intent.createChooser(shareIntent, "Share using"));
				break;
			case R.id.tvApplyReferral2:
			case R.id.tvApplyReferral:
			case R.id.tvCouponApplied:
			case R.id.tvCouponApplied2:
				// coupons apply only to the annual and biennial plans
				if (monthlyLayout.isSelected() || monthlyLayout2.isSelected()) {
					// With the monthly plan selected, only an info dialog opens, which its remove
					// icon closes.
					final Dialog dialog = new Dialog(this);
					CouponDialogBinding dialogBinding = CouponDialogBinding.inflate(getLayoutInflater());
					dialog.setCancelable(true);
					dialog.setContentView(dialogBinding.getRoot());
					dialogBinding.ivRemove.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.show();
				} else {
					// The top and bottom links log different events; both then record the same
					// page event.
					if (v.getId() == R.id.tvApplyReferral) {
						analytics.logEvent("Sub_input_have_a_referral_code", null);
					} else {
						analytics.logEvent("Sub_input_have_a_referral_code_end", null);
					}
					trackPageEvent(applyReferralText.getText().toString(), "Sub_input_have_a_referral_code");
					final View view = View.inflate(SubscriptionPaymentActivity.this, R.layout.dialog_apply_coupon, null);
					final LatoBoldEditText etCoupon = view.findViewById(R.id.etCoupon);
					final TextView orText = view.findViewById(R.id.tvOR);
					final RecyclerView rvCoupons = view.findViewById(R.id.rvCoupons);
					rvCoupons.setLayoutManager(new LinearLayoutManager(this));
					// Fetches the coupons for the current currency while the dialog opens. The
					// list and its "or" divider show only when coupons come back.
					CommonParams params = new CommonParams.Builder().add("token", userSession.getToken())
							.add("apiKey", "YOUR_API_KEY")
							.add("currentCurrencyType", paymentData.getShowCurrencyType())
							.build();
					RestClient.getNewApiInterface().getAvailableCoupons(params.getMap()).enqueue(new ResponseResolver<ArrayList<Coupon>>(SubscriptionPaymentActivity.this, "getAvailableCouponsDetails", params.toString()) {
						@Override
						public void failure(APIError error) {
							orText.setVisibility(View.GONE);
							rvCoupons.setVisibility(View.GONE);
						}

						@Override
						public void success(final ArrayList<Coupon> coupons) {
							if (coupons.size() != 0) {
								orText.setVisibility(View.VISIBLE);
								rvCoupons.setVisibility(View.VISIBLE);
								rvCoupons.setAdapter(new CouponListAdapter(SubscriptionPaymentActivity.this, coupons, new OnItemClickListener() {
									@Override
									public void onItemClick(View view, int position) {
										// A listed coupon passes its fixed discount as display
										// text, then closes the entry dialog.
										if (position > -1 && position < coupons.size()) {
											String couponCode = coupons.get(position).getCouponCode();
											String discount = String.valueOf(coupons.get(position).getFixedDiscountAmount());
											applyReferralCode(couponCode, discount);
											alertDialog.dismiss();
										}
									}
								}));
							} else {
								orText.setVisibility(View.GONE);
								rvCoupons.setVisibility(View.GONE);
							}
						}
					});

					TextView tvApply = view.findViewById(R.id.tvApplyCoupon);
					tvApply.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A typed code is trimmed first. Empty input does nothing and the
							// dialog stays open.
							String couponCode = etCoupon.getText().toString().trim();
							if (!TextUtils.isEmpty(couponCode))
							{
								alertDialog.dismiss();
								applyReferralCode(couponCode, "");
								analytics.logEvent("Sub_input_have_a_referral_code_apply", null);
							}
						}
					});
					AlertDialog.Builder couponDialogBuilder = new AlertDialog.Builder(this);
					couponDialogBuilder.setView(view);
					couponDialogBuilder.setCancelable(true);
					// Both the list handler and the apply handler close this dialog through
					// alertDialog.
					alertDialog = couponDialogBuilder.create();
					try {
						if (!isFinishing() && !isDestroyed())
							alertDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			case R.id.llAnnual2:
			case R.id.llAnnual:
				// popularNowText and popularNowText2 are visible only while the biennial plan is
				// selected.
				popularNowText.setVisibility(View.INVISIBLE);
				popularNowText2.setVisibility(View.INVISIBLE);
				if (v.getId() == R.id.llAnnual) {
					analytics.logEvent("Sub_plan_yearly", null);
				} else {
					analytics.logEvent("Sub_plan_yearly_end", null);
				}

				trackPageEvent(annualMessageText.getText().toString(), "Sub_plan_yearly");
				biYearlyLayout.setSelected(false);
				monthlyLayout.setSelected(false);
				annualLayout.setSelected(true);
				biYearlyLayout2.setSelected(false);
				monthlyLayout2.setSelected(false);
				annualLayout2.setSelected(true);

				// The amounts are read from paymentData as they are now, so earlier coupon or
				// wallet changes carry into checkout. With no data, both are 0.0.
				finalAmount = paymentData != null ? paymentData.getOneYearAmount() : 0.0;
				actualAmount = paymentData != null ? paymentData.getOneYearShowingAmount() : 0.0;

				String durationTitle = annualShortText.getText().toString();
				String annualPayNowPrice;
				// A short text of "yearly" uses the one-year string. Any other text has "For "
				// removed, so "For 1 Year" gives "For 1 Year plan".
				String annualPlanTitle = "For " + (durationTitle.equalsIgnoreCase("yearly")?getString(R.string.one_year):durationTitle.replace("For ","")) + " plan";

				annualPayNowPrice = (paymentData != null ? paymentData.getShowCurrencySymbol() : "") + priceFormat.format(finalAmount);
				payNowPriceText.setText(annualPayNowPrice);
				payNowPlanText.setText(annualPlanTitle);
				// giftPlanType 2 marks the annual plan for checkout, for the share texts and for
				// the end date that is sent.
				giftPlanType = 2;
				// Redraws the coupon row with the stored code and discount text, replacing the
				// monthly warning.
				if(!TextUtils.isEmpty(inviteCode) && isCouponApplied) {
					couponLayout.setVisibility(View.VISIBLE);
					couponLayout2.setVisibility(View.VISIBLE);
					applyReferralText.setVisibility(View.GONE);
					applyReferralText2.setVisibility(View.GONE);
					couponAppliedText.setText(AppUtils.fromHtml("</b></font>" + inviteCode.toUpperCase() + " (Coupon Applied) <font color='#000000'><b>"));
					couponAppliedText2.setText(AppUtils.fromHtml("</b></font>" + inviteCode.toUpperCase() + " (Coupon Applied) <font color='#000000'><b>"));
					couponDetailText.setText(paymentData.getShowCurrencySymbol() + couponDiscountText + " off");
					couponDetailText2.setText(paymentData.getShowCurrencySymbol() + couponDiscountText + " off");
					couponAppliedText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_blue_tick_15dp, 0, 0, 0);
					couponAppliedText2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_blue_tick_15dp, 0, 0, 0);
				}
				unlimitedTitleView.setText(String.format("Unlimited Tests, Videos and\nNotes for %s", categoryName));
				unlockAllSubText.setText(String.format("Unlock all that you need for %s", categoryName));
				if (paymentData != null && !TextUtils.isEmpty(paymentData.getTotalEmoney())) {
					Double.parseDouble(paymentData.getFinalYearlyPriceAfterUseEmoney());
					Double.parseDouble(paymentData.getTotalEmoney());
					paymentData.getOneYearAmount();
					Logger.log("OneYearAmount", "" + paymentData.getOneYearAmount());
					Logger.log("Emoney", "" + paymentData.getTotalEmoney());
					Logger.log("FinalAmount", "" + paymentData.getFinalYearlyPriceAfterUseEmoney());
				}
				break;

			case R.id.llBiennial:
			case R.id.llBiennial2:
				popularNowText.setVisibility(View.VISIBLE);
				popularNowText2.setVisibility(View.VISIBLE);
				if (v.getId() == R.id.llBiennial) {
					analytics.logEvent("Sub_plan_biyearly", null);
				} else {
					analytics.logEvent("Sub_plan_biyearly_end", null);
				}

				trackPageEvent(biYearlyMessageText.getText().toString(), "Sub_plan_biyearly");
				monthlyLayout.setSelected(false);
				annualLayout.setSelected(false);
				biYearlyLayout.setSelected(true);
				monthlyLayout2.setSelected(false);
				annualLayout2.setSelected(false);
				biYearlyLayout2.setSelected(true);

				finalAmount = paymentData != null ? paymentData.getBiYearlySubscriptionAmount() : 0.0;
				actualAmount = paymentData != null ? paymentData.getBiYearlySubscriptionShowingAmount() : 0.0;

				// The duration text loses its "For " prefix, so "For 2 Years" gives "For 2 Years
				// plan".
				String planDuration = biYearlyShortText.getText().toString().replace("For ", "");
				String biYearlyPayNowPrice = (paymentData != null ? paymentData.getShowCurrencySymbol() : "") + priceFormat.format(finalAmount);
				String biYearlyPlanTitle = "For " + planDuration + " plan";
				payNowPriceText.setText(biYearlyPayNowPrice);
				payNowPlanText.setText(biYearlyPlanTitle);
				// giftPlanType 4 marks the biennial plan.
				giftPlanType = 4;
				if(!TextUtils.isEmpty(inviteCode) && isCouponApplied) {
					couponLayout.setVisibility(View.VISIBLE);
					couponLayout2.setVisibility(View.VISIBLE);
					applyReferralText.setVisibility(View.GONE);
					applyReferralText2.setVisibility(View.GONE);
					couponAppliedText.setText(AppUtils.fromHtml("</b></font>" + inviteCode.toUpperCase() + " (Coupon Applied) <font color='#000000'><b>"));
					couponAppliedText2.setText(AppUtils.fromHtml("</b></font>" + inviteCode.toUpperCase() + " (Coupon Applied) <font color='#000000'><b>"));
					couponDetailText.setText(paymentData.getShowCurrencySymbol() + couponDiscountText + " off");
					couponDetailText2.setText(paymentData.getShowCurrencySymbol() + couponDiscountText + " off");
					couponAppliedText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_blue_tick_15dp, 0, 0, 0);
					couponAppliedText2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_blue_tick_15dp, 0, 0, 0);
				}
				// The titles also name the next class only for class categories other than Class
				// 12 that have nextClassName set; for example, "Class 9" gives "Class 9 and Class
				// 10".
				if (TextUtils.isEmpty(nextClassName) || TextUtils.isEmpty(categoryName) || !(categoryName.contains("Class") && !categoryName.equalsIgnoreCase("Class 12"))) {
					unlimitedTitleView.setText(String.format("Unlimited Tests, Videos and\nNotes for %s", categoryName));
					unlockAllSubText.setText(String.format("Unlock all that you need for %s", categoryName));
				} else {
					unlimitedTitleView.setText(String.format("Unlimited Tests, Videos and\nNotes for %s and %s", categoryName, nextClassName));
					unlockAllSubText.setText(String.format("Unlock all that you need for %s and %s", categoryName, nextClassName));
				}
				break;

			case R.id.llMonthly2:
			case R.id.llMonthly:
				popularNowText.setVisibility(View.INVISIBLE);
				popularNowText2.setVisibility(View.INVISIBLE);
				if (v.getId() == R.id.llMonthly) {
					analytics.logEvent("Sub_plan_monthly", null);
				} else {
					analytics.logEvent("Sub_plan_monthly_end", null);
				}

				trackPageEvent(monthlyMessageText.getText().toString(), "Sub_plan_monthly");
				biYearlyLayout.setSelected(false);
				annualLayout.setSelected(false);
				monthlyLayout.setSelected(true);
				biYearlyLayout2.setSelected(false);
				annualLayout2.setSelected(false);
				monthlyLayout2.setSelected(true);
				finalAmount = paymentData != null ? paymentData.getOneMonthAmount() : 0.0;
				actualAmount = paymentData != null ? paymentData.getOneMonthShowingAmount() : 0.0;
				String monthlyPlanTitle = null;
				String monthlyPayNowPrice = (paymentData != null ? paymentData.getShowCurrencySymbol() : "") + priceFormat.format(finalAmount);

				if (paymentData!=null && !TextUtils.isEmpty(paymentData.getMonthlySTypeMessage())) {
					final String monthlySType = paymentData.getMonthlySTypeMessage();

					// A message containing "Till" or "till" is used as is, plus " plan". "monthly"
					// in any case, or no message at all, gives "For 1 Month plan". Any other
					// message leaves monthlyPlanTitle null, which clears the plan text.
					if(monthlySType.contains("Till") || monthlySType.contains("till")) {
						monthlyPlanTitle = monthlySType + " plan";
					} else if (monthlySType.equalsIgnoreCase("monthly")) {
						monthlyPlanTitle = "For 1 Month plan";
					}
				} else {
					monthlyPlanTitle = "For 1 Month plan";
				}
				payNowPriceText.setText(monthlyPayNowPrice);
				payNowPlanText.setText(monthlyPlanTitle);
				// giftPlanType 1 marks the monthly plan.
				giftPlanType = 1;
				// An applied coupon is hidden behind the monthly warning. isCouponApplied stays
				// true, so choosing another plan brings the coupon row back.
				if(!TextUtils.isEmpty(inviteCode) && isCouponApplied) {
					applyReferralText.setVisibility(View.VISIBLE);
					applyReferralText2.setVisibility(View.VISIBLE);
					couponLayout.setVisibility(View.GONE);
					couponLayout2.setVisibility(View.GONE);
					applyReferralText.setText(R.string.referral_code_monthly_warning);
					applyReferralText2.setText(R.string.referral_code_monthly_warning);
					applyReferralText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
					applyReferralText2.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
				}
				unlimitedTitleView.setText(String.format("Unlimited Tests, Videos and\nNotes for %s", categoryName));
				unlockAllSubText.setText(String.format("Unlock all that you need for %s", categoryName));
				break;
			case R.id.cvViewAll:
				// Shows every course and hides the view-all card.
				catCoursesAdapter.setItemCount(courseList.size());
				catCoursesAdapter.notifyDataSetChanged();
				allCoursesCard.setVisibility(View.GONE);
				analytics.logEvent("Sub_view_more_btn", null);
				trackPageEvent(getString(R.string.view_more), "Sub_view_more_btn");
				break;
			case R.id.cvViewmore1:
				// Unlocks group 5 and shows every question in the current FAQ list.
				viewMoreCard.setVisibility(View.GONE);
				faqGroupLocked = false;
				faqAdapter.setCount(displayedQuestions.size());
				faqAdapter.notifyDataSetChanged();
				break;
			case R.id.tvRemoveCoupon2:
			case R.id.tvRemoveCoupon:
				analytics.logEvent("Sub_coupon_remove", null);
				// Clears the coupon state in memory; the saved valid_coupon_code preference is not
				// changed.
				isCouponApplied = false;
				inviteCode = "";
				appliedReferralCode = "";
				applyReferralText.setVisibility(View.VISIBLE);
				applyReferralText2.setVisibility(View.VISIBLE);
				couponLayout.setVisibility(View.GONE);
				couponLayout2.setVisibility(View.GONE);
				// Prices go back to the after-wallet strings. These must parse as numbers, because
				// they are written back into paymentData.
				if (paymentData != null) {
					String annualPlanMessage = String.format("%s%s", paymentData.getShowCurrencySymbol(), paymentData.getFinalYearlyPriceAfterUseEmoney());
					String biennialMessage = String.format("%s%s", paymentData.getShowCurrencySymbol(), paymentData.getFinalBiYearlyPriceAfterUseEmoney());
					annualPriceText.setText(annualPlanMessage);
					annualPriceText2.setText(annualPlanMessage);
					biYearlyPrice.setText(biennialMessage);
					biYearlyPrice2.setText(biennialMessage);
					paymentData.setOneYearAmount(Double.parseDouble(paymentData.getFinalYearlyPriceAfterUseEmoney()));
					paymentData.setBiYearlySubscriptionAmount(Double.parseDouble(paymentData.getFinalBiYearlyPriceAfterUseEmoney()));
					// For the monthly plan, only the pay-now bar and finalAmount change; the
					// monthly card price is left as it is.
					if(giftPlanType==1){
						String priceMessage = paymentData.getShowCurrencySymbol()+paymentData.getFinalMonthlyPriceAfterUseEmoney();
						payNowPriceText.setText(priceMessage);
						payNowPlanText.setText("For 1 Month plan");
						finalAmount = Double.parseDouble(paymentData.getFinalMonthlyPriceAfterUseEmoney());
					}

					// Only the plan currently selected gets new pay-now text. When no plan is picked
					// (-1), the pay-now text is left unchanged.
					if(giftPlanType==2){
						String priceMessage = paymentData.getShowCurrencySymbol()+paymentData.getFinalYearlyPriceAfterUseEmoney();
						payNowPriceText.setText(priceMessage);
						payNowPlanText.setText("For 1 year plan");
						finalAmount = paymentData.getOneYearAmount();
					}

					if(giftPlanType==4){
						String priceMessage = paymentData.getShowCurrencySymbol()+paymentData.getFinalBiYearlyPriceAfterUseEmoney();
						payNowPriceText.setText(priceMessage);
						payNowPlanText.setText("For 2 year plan");
						finalAmount = paymentData.getBiYearlySubscriptionAmount();
					}
				}
				break;

		}
	}

    // Reads the extras, builds the views and listeners, then either handles a payment return URI
    // or binds cached data and loads fresh data.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pageOpenTime is reset each time the screen is created, and trackPageEvent reports it.
        pageOpenTime = System.currentTimeMillis();
        appEventsLogger = AppEventsLogger.newLogger(this);
        analytics = FirebaseAnalytics.getInstance(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        courseList = new ArrayList<>();
        handler = new Handler();
        userSession = new UserSession(this);

        // With no extras, the screen shows a toast and closes before any view is built.
        if (getIntent().getExtras() == null) {
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Missing ids and names default to "0", which the later checks treat the same as empty.
        categoryId = getIntent().getExtras().getString("catId", "0");
        categoryName = getIntent().getExtras().getString("catName", "0");
        courseId = getIntent().getExtras().getString("courseId", "0");
        scrollToReferral = getIntent().getExtras().getBoolean("scrollTo", false);
        inviteCode = getIntent().getExtras().getString("inviteCode", "");

        String utm_url = getIntent().getExtras().getString("url", "");
        String utm_source = getIntent().getExtras().getString("source", "");
        String utm_medium = getIntent().getExtras().getString("medium", "");
        String utm_campaign = getIntent().getExtras().getString("campaign", "");
        String utm_referrer = getIntent().getExtras().getString("referrer", "");
        String utm_adText = getIntent().getExtras().getString("ad_text", "");
        String utm_Id = getIntent().getExtras().getString("id", "");
        loader = getIntent().getExtras().getString("loader","");
        applyEmoney = getIntent().getExtras().getBoolean("apply_emoney");
        contactUs = getIntent().getExtras().getString("contactUs", "0");

        // Joins the non-empty campaign extras, each followed by ";". For example, url "a" and
        // source "b" give "a;b;".
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(utm_url))
            builder.append(utm_url).append(";");
        if (!TextUtils.isEmpty(utm_source))
            builder.append(utm_source).append(";");
        if (!TextUtils.isEmpty(utm_medium))
            builder.append(utm_medium).append(";");
        if (!TextUtils.isEmpty(utm_campaign))
            builder.append(utm_campaign).append(";");
        if (!TextUtils.isEmpty(utm_referrer))
            builder.append(utm_referrer).append(";");
        if (!TextUtils.isEmpty(utm_adText))
            builder.append(utm_adText).append(";");
        if (!TextUtils.isEmpty(utm_Id))
            builder.append(utm_Id).append(";");
        campaignParams = builder.toString();

        // Fullscreen is cleared again in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //--------------------Checking if device supports webview---------------------
        try {
            setContentView(R.layout.activity_subscription_payment);
        } catch (InflateException e) {
            // If inflating fails, the layout without the video is used. webView is then null, and
            // the code below and in onPause and onResume checks for that.
            setContentView(R.layout.activity_subscription_payment_no_webview);
        }

        scrollView = findViewById(R.id.mScroll);
        // Logs scroll depth and shows the pay-now bar once the apply-coupon link comes into view.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int x, int y, int ox, int oy) {
                View view = v.getChildAt(0);
                // Depth is the scroll offset divided by the scrollable height. For example, 3000
                // px of content in a 1000 px view gives 2000, so y 600 gives 30 percent and logs
                // the 25 event once.
                double scroll = y;
                double total = view.getHeight() - v.getHeight();
                double percent = 100 * (scroll / total);
                if (percent >= 25 && percent < 50 && !scroll25Logged) {
                    analytics.logEvent("Subscription_Screen_25_Scroll", null);
                    scroll25Logged = true;
                } else if (percent >= 50 && percent < 100 && !scroll50Logged) {
                    analytics.logEvent("Subscription_Screen_50_Scroll", null);
                    scroll50Logged = true;
                } else if (percent == 100 && !scroll100Logged) {
                    analytics.logEvent("Subscription_Screen_100_Scroll", null);
                    scroll100Logged = true;
                }
                //-------CHECK IF COUPON CODE IS VISIBLE OR NOT--------------------
                Logger.logDebug("tvApplyReferral", "visible");
                Rect scrollRect = new Rect();
                scrollView.getHitRect(scrollRect);
                // Once the link has appeared on screen the bar is shown, and this listener does
                // not hide it again.
                if (applyReferralText.getLocalVisibleRect(scrollRect)) {
                    proceedLayout.setVisibility(View.VISIBLE);
                    proceedToPayCard.setVisibility(View.VISIBLE);
                }
                // The courses-seen event fires the first time the section is visible.
                if(categoryCoursesLayout.getLocalVisibleRect(scrollRect) && !coursesSeen) {
                    analytics.logEvent("Sub_courses_for_you", null);
                    coursesSeen = true;
                }
            }
        });

        allCoursesCard = findViewById(R.id.cvViewAll);
        viewMoreCard = findViewById(R.id.cvViewmore1);
        paymentSuccessView = findViewById(R.id.paymentSuccess);
        failureLayout  = findViewById(R.id.paymentFailure);
        renewReminderView = findViewById(R.id.renew);
        Button continueButton = findViewById(R.id.btnContinue);

        catCoursesRecycler = findViewById(R.id.rvCategoryCourses);
        // Nested scrolling is turned off on the inner lists so they move with the outer page.
        catCoursesRecycler.setNestedScrollingEnabled(false);
        reasonsList = findViewById(R.id.rvReasons);
        reasonsList.setNestedScrollingEnabled(false);
        referralList = findViewById(R.id.rvReferral);
        referralList.setNestedScrollingEnabled(false);
        RecyclerView referredUserList = findViewById(R.id.rvReferredUsers);
        referredUserList.setNestedScrollingEnabled(false);
        RecyclerView whatYouGetList = findViewById(R.id.rvWhatYouGet);
        whatYouGetList.setNestedScrollingEnabled(false);
        faqList = findViewById(R.id.elvFrequentQuestions);
        placeholderButton = findViewById(R.id.btnOk);
        retryButton = findViewById(R.id.btnRetry);
        placeholderLayout = findViewById(R.id.rlPlaceholder);
        proceedLayout = findViewById(R.id.rlProceedToPay);
        proceedToPayCard = findViewById(R.id.cvProceedToPay);
        placeholderText = findViewById(R.id.tvPlaceholder);
        placeholderImage = findViewById(R.id.ivPlaceholder);
        progressWheel = findViewById(R.id.progress_wheel);
        smallProgressWheel = findViewById(R.id.progress_wheel_small);
        monthlyLayout = findViewById(R.id.llMonthly);
        infinityLayout = findViewById(R.id.llInfinityMessage);
        couponLayout = findViewById(R.id.llCoupon);
        couponAppliedText = findViewById(R.id.tvCouponApplied);
        couponDetailText = findViewById(R.id.tvCouponDetail);
        removeCouponText = findViewById(R.id.tvRemoveCoupon);
        couponLayout2 = findViewById(R.id.llCoupon2);
        couponAppliedText2 = findViewById(R.id.tvCouponApplied2);
        couponDetailText2 = findViewById(R.id.tvCouponDetail2);
        removeCouponText2 = findViewById(R.id.tvRemoveCoupon2);
        monthlyLayout2 = findViewById(R.id.llMonthly2);
        annualLayout = findViewById(R.id.llAnnual);
        annualLayout2 = findViewById(R.id.llAnnual2);
        biYearlyLayout = findViewById(R.id.llBiennial);
        biYearlyLayout2 = findViewById(R.id.llBiennial2);
        categoryCoursesLayout = findViewById(R.id.llCategoryCourses);
        referralLayout = findViewById(R.id.llReferralProcess);
        reasonsLayout = findViewById(R.id.llReasons);
        whatYouGetLayout = findViewById(R.id.llWhatYouGet);
        emoneyLayout = findViewById(R.id.llWallet);
        successMessageLayout = findViewById(R.id.llSuccessMessage);
        emoneyLayout3 = findViewById(R.id.llWallet3);
        expiryWarningLayout = findViewById(R.id.llShare2);
        dotsContainer = findViewById(R.id.layoutDots);

        monthlyPrice = findViewById(R.id.tvMonthlyPrice);
        annualPriceText = findViewById(R.id.tvAnnualPrice);
        biYearlyPrice = findViewById(R.id.tvBiennialPrice);
        monthlyCostText = findViewById(R.id.tvMonthlyCostPrice);
        annualCostText = findViewById(R.id.tvAnnualCostPrice);
        biYearlyCostText = findViewById(R.id.tvBiennialCostPrice);
        monthlyPrice2 = findViewById(R.id.tvMonthlyPrice2);
        annualPriceText2 = findViewById(R.id.tvAnnualPrice2);
        biYearlyPrice2 = findViewById(R.id.tvBiennialPrice2);
        monthlyCostText2 = findViewById(R.id.tvMonthlyCostPrice2);
        annualCostText2 = findViewById(R.id.tvAnnualCostPrice2);
        biYearlyCostText2 = findViewById(R.id.tvBiennialCostPrice2);
        payNowPriceText = findViewById(R.id.tvPayNow);
        payNowPlanText = findViewById(R.id.tvPayNowText);
        popularNowText = findViewById(R.id.tvPopular);
        popularNowText2 = findViewById(R.id.tvPopular2);
        categoryText = findViewById(R.id.tvCategory);
        successTxnIdText = findViewById(R.id.tvSuccessTxnId);
        successAmountText = findViewById(R.id.tvSuccessAmount);
        failureTxnIdText = findViewById(R.id.tvFailureTxnId);
        failureAmountText = findViewById(R.id.tvFailureAmount);
        unlimitedTitleView = findViewById(R.id.tvUnlockMessage);
        unlockAllSubText = findViewById(R.id.tvUnlockMessage2);
        infinityMessageText = findViewById(R.id.tvInfinityMessage);
        validMessageText = findViewById(R.id.tvValidMessage);
        infinityMessageText2 = findViewById(R.id.tvInfinityMessage2);
        validMessageText2 = findViewById(R.id.tvValidMessage2);
        unlockTitleTopText = findViewById(R.id.tvUnlockTitleTop);

        askToPayText = findViewById(R.id.tvAskToPay);
        giftToSomeoneText = findViewById(R.id.tvGiftToSomeone);
        extendMessageText = findViewById(R.id.tvExtendMessage);
        offerTimerText = findViewById(R.id.tvTimer);
        usersJoinedText = findViewById(R.id.tvUserJoined);
        applyReferralText = findViewById(R.id.tvApplyReferral);
        applyReferralText2 = findViewById(R.id.tvApplyReferral2);
        viewAllText = findViewById(R.id.tvViewAll);
        referralMessageText = findViewById(R.id.tvReferralMessage);
        appliedStatusLabel = findViewById(R.id.tvApplyWallet);
        appliedLabelBottom = findViewById(R.id.tvApplyWallet3);
        emoneyAmount = findViewById(R.id.tvWalletAmount);
        callButton = findViewById(R.id.tvCall);
        emailText = findViewById(R.id.tvMail);
        whatsAppText = findViewById(R.id.tvWhatsApp);
        TextView callText2 = findViewById(R.id.tvCall2);
        TextView whatsAppText2 = findViewById(R.id.tvWhatsApp2);
        alsoIncludedText = findViewById(R.id.tvAlsoIncluded);
        monthlyShortText = findViewById(R.id.tvMonthlyShortMessage);
        annualShortText = findViewById(R.id.tvAnnualShortMessage);
        biYearlyShortText = findViewById(R.id.tvBiennialShortMessage);
        monthlyMessageText = findViewById(R.id.tvMonthlyMessage);
        annualMessageText = findViewById(R.id.tvAnnualMessage);
        biYearlyMessageText = findViewById(R.id.tvBiennialMessage);
        monthlyOfferText = findViewById(R.id.tvMonthlyOffer);
        monthlyShortText2 = findViewById(R.id.tvMonthlyShortMessage2);
        annualShortText2 = findViewById(R.id.tvAnnualShortMessage2);
        biYearlyShortText2 = findViewById(R.id.tvBiennialShortMessage2);
        monthlyMessageText2 = findViewById(R.id.tvMonthlyMessage2);
        annualMessageText2 = findViewById(R.id.tvAnnualMessage2);
        biYearlyMessageText2 = findViewById(R.id.tvBiennialMessage2);
        monthlyOfferText2 = findViewById(R.id.tvMonthlyOffer2);
        newMessageText = findViewById(R.id.tvNewMessage);
        successStatementText = findViewById(R.id.tvSuccessStatement);
        failureStatementText = findViewById(R.id.tvFailureStatement);

        TextView shareText1 = findViewById(R.id.tvShare1);
        TextView shareText3 = findViewById(R.id.tvShare3);
        TextView whatsAppText1 = findViewById(R.id.tvWhatsApp1);
        TextView whatsAppText3 = findViewById(R.id.tvWhatsApp3);
        emoneyAmount2 = findViewById(R.id.tvWalletAmount2);
        timeLeftText = findViewById(R.id.tvTimeLeft);
        renewText = findViewById(R.id.tvRenew);
        expiryBanner = findViewById(R.id.tvShare2);

        TextView referText = findViewById(R.id.tvRefer);
        TextView claimText = findViewById(R.id.tvClaim);
        contactUsText = findViewById(R.id.tvContactUs);

        daysText = findViewById(R.id.tvDays);
        hoursText = findViewById(R.id.tvHours);
        minutesText = findViewById(R.id.tvMinutes);
        secondsText = findViewById(R.id.tvSeconds);
        timerLayout = findViewById(R.id.llTimer);

        emoneyAmount3 = findViewById(R.id.tvWalletAmount3);
        darkModeSetting = AppUtils.getDarkModeSetting(this);

        // The night bits of the UI mode decide the day-mode event and the margins below.
        nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightMode == Configuration.UI_MODE_NIGHT_NO) {
            // night mode is not active
            analytics.logEvent("Day_mode_subscription_view", null);
        }

        // In dark mode, whether set in the app or by the system, the view-more card gets pixel
        // margins of 20 at the sides, -10 above and 10 below.
        if (darkModeSetting.equalsIgnoreCase("dark_mode_yes")|| (nightMode == Configuration.UI_MODE_NIGHT_YES)) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(20, -10, 20, 10);
            viewMoreCard.setLayoutParams(layoutParams);
        }

        webView = findViewById(R.id.wvVideo);
        if (webView != null) {
            // Returning true from both versions of shouldOverrideUrlLoading cancels every
            // navigation inside the web view, so links in it do nothing.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                }

                @TargetApi(Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return true;
                }
            });
            // JavaScript and pinch zoom are turned on, and the zoom buttons are hidden.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setScrollbarFadingEnabled(true);

            // a short tap on the video counts as a view of it
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        touchDownTime = System.currentTimeMillis();
                    } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                        // A press shorter than the system tap timeout counts as a tap and is
                        // logged.
                        if (System.currentTimeMillis() - touchDownTime < ViewConfiguration.getTapTimeout()) {
                            analytics.logEvent("Sub_video_what_is_valmerix_infinity", null);
                            trackPageEvent("What is Acme Infinity", "Sub_video_what_is_valmerix_infinity");
                        }
                    }
                    // The event is passed back to the web view so it still handles the touch.
                    return v.onTouchEvent(ev);
                }
            });
        }

        sliderPager = findViewById(R.id.viewPager);
        // Five fixed slides; the dots and the auto-scroll read this same list.
        sliderList = new ArrayList<>();
        sliderList.add(new Slider(R.mipmap.toi, "\"Your Personal Teacher is here\"", ""));
        sliderList.add(new Slider(R.mipmap.gp, "Winner of Google Award for Best App\n(Learning and Education).", ""));
        sliderList.add(new Slider(R.mipmap.dp, "\"Website for all your Study needs\"", ""));
        sliderList.add(new Slider(R.mipmap.fbp, "Winner of Prestigious Awards and selected in exclusive programs by Facebook, Amazon, IBM and others", ""));
        sliderList.add(new Slider(R.mipmap.mn, "Fastest Growing EdTech Platform with 5 Mn Users and 300Mn+ Visits", ""));
        SliderPagerAdapter sliderAdapter = new SliderPagerAdapter(sliderList);
        sliderPager.setAdapter(sliderAdapter);
        // Up to three pages on each side of the current one stay built.
        sliderPager.setOffscreenPageLimit(3);
        updateSliderDots(0);
        sliderPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSliderDots(position);
            }
        });

        // Starts the auto-scroll loop 4 seconds after creation.
        handler.postDelayed(autoScrollRunnable, 4000);

        placeholderButton.setOnClickListener(this);
        biYearlyLayout.setOnClickListener(this);
        biYearlyLayout2.setOnClickListener(this);
        monthlyLayout.setOnClickListener(this);
        monthlyLayout2.setOnClickListener(this);
        annualLayout.setOnClickListener(this);
        annualLayout2.setOnClickListener(this);
        proceedToPayCard.setOnClickListener(this);
        applyReferralText.setOnClickListener(this);
        applyReferralText2.setOnClickListener(this);
        couponAppliedText.setOnClickListener(this);
        couponAppliedText2.setOnClickListener(this);
        referText.setOnClickListener(this);
        claimText.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        appliedStatusLabel.setOnClickListener(this);
        appliedLabelBottom.setOnClickListener(this);
        callButton.setOnClickListener(this);
        emailText.setOnClickListener(this);
        callText2.setOnClickListener(this);
        whatsAppText.setOnClickListener(this);
        whatsAppText2.setOnClickListener(this);
        shareText1.setOnClickListener(this);
        shareText3.setOnClickListener(this);
        whatsAppText1.setOnClickListener(this);
        whatsAppText3.setOnClickListener(this);
        allCoursesCard.setOnClickListener(this);
        contactUsText.setOnClickListener(this);
        viewMoreCard.setOnClickListener(this);
        askToPayText.setOnClickListener(this);
        giftToSomeoneText.setOnClickListener(this);
        removeCouponText.setOnClickListener(this);
        removeCouponText2.setOnClickListener(this);

        // Underlines the remove text on both copies.
        String html = "<u>" + getString(R.string.remove) + "</u>";
        removeCouponText.setText(AppUtils.fromHtml(html));
        removeCouponText2.setText(AppUtils.fromHtml(html));

        // A data URI means the user returned from an external payment page. Success reads the
        // transaction id and amount from path segments 3 and 5, and failure reads them from
        // segments 1 and 3, so the URI needs at least six or four segments. No plan data is loaded
        // on this path.
        if (getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            List<String> pathSegmentsList = uri.getPathSegments();
            Logger.logInfo(SubscriptionPaymentActivity.class.getSimpleName(), "PayPal return: " + uri.toString());

            if (pathSegmentsList.get(0).equalsIgnoreCase("success")) {
                UserData userData = userSession.getUserData();
                if (userData != null && !userData.isMobileVerified()) {
                    Intent intent = new Intent(this, PhoneVerifyActivity.class);
                    intent.putExtra("isSuccess", true);
                    intent.putExtra("header", "Please share your contact details to receive the confirmation message");
                    startActivity(intent);
                }
                String txnId = pathSegmentsList.get(3);
                String amount = pathSegmentsList.get(5);
                Toast.makeText(this, "Transaction Successful", Toast.LENGTH_LONG).show();
                successTxnIdText.setText(String.format("Transaction Id: %s", txnId));
                successAmountText.setText(String.format("Amount: ₹%s", amount));
                // On this path the panels show a fixed contact number and the rupee sign, because
                // no plan data has been loaded.
                successStatementText.setText(AppUtils.fromHtml(getString(R.string.success_statement, "5550100000")));
                paymentSuccessView.setVisibility(View.VISIBLE);
                payNowPriceText.setVisibility(View.GONE);
                fetchUserInfo();
                broadcastContentPurchased();
                cancelReminderNotification();
            } else if (pathSegmentsList.get(0).equalsIgnoreCase("failure")) {
                UserData userData = userSession.getUserData();
                if (userData != null && !userData.isMobileVerified()) {
                    Intent intent = new Intent(this, PhoneVerifyActivity.class);
                    intent.putExtra("isSuccess", false);
                    intent.putExtra("header", "Please share your contact details so that we can get back to you");
                    startActivity(intent);
                }
                // reportPaymentCancelled sends the field as the order id
                String txnId = transactionId = pathSegmentsList.get(1);
                String amount = pathSegmentsList.get(3);
                Toast.makeText(this, "Transaction Failed", Toast.LENGTH_LONG).show();
                preferences.edit().putBoolean("failed_status",true).apply();
                scheduleFailureAlarm();
                failureTxnIdText.setText(String.format("Transaction Id: %s", txnId));
                failureAmountText.setText(String.format("Amount: ₹%s", amount));
                failureStatementText.setText(AppUtils.fromHtml(getString(R.string.failure_statement, "5550100000")));
                failureLayout.setVisibility(View.VISIBLE);
                reportPaymentCancelled("Transaction Failed");

                // Retry here hides the failure panel and reloads; a later bind sends the button
                // back to onClick.
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        failureLayout.setVisibility(View.GONE);
                        fetchSubscriptionDetails();
                    }
                });
            }
        } else {
            // Without a return URI, cached data under infinity_data is bound first when there is
            // any, then fresh data is requested. This happens on each change the view model
            // reports.
            EnrolledCoursesViewModel viewModel = new EnrolledCoursesViewModel(this);
            viewModel.setKey("infinity_data");
            viewModel.getData().observe(this, new Observer<SubscriptionPaymentData>() {
                @Override
                public void onChanged(SubscriptionPaymentData cachedData) {
                    if (cachedData != null) {
                        paymentData = cachedData;
                        bindSubscriptionData(paymentData);
                    }
                    fetchSubscriptionDetails();
                }
            });
        }
        // Loads the user's own coupon code when none is cached.
        if (userSession.getUserData() == null || TextUtils.isEmpty(userSession.getUserData().getCouponCode())) {
            loadCouponCode();
        }
        // Opening the screen cancels the scheduled publisher alarms.
        cancelScheduledNotifications();
        // Read last, from the preference that applyReferralCode writes and clears.
        lastCouponCode = preferences.getString("valid_coupon_code", "");
    }

    // Cancels the timer and dismisses the shared dialogs so none of them outlive the activity,
    // then releases LoginPrompter and clears fullscreen.
    @Override
    public void onDestroy() {

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (couponDialog != null) {
            couponDialog.dismiss();
        }

        if (alertDialog != null) {
            alertDialog.dismiss();
        }

        if (supportDialog != null) {
            supportDialog.dismiss();
        }

        LoginPrompter.release();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onDestroy();

    }

    // A new intent reuses this screen. It scrolls to the top, re-reads the same extras as onCreate
    // when they are present, and reloads. Without extras, the old values stay.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (scrollView != null) {
            scrollView.smoothScrollTo(0, 0);
        }
        if (intent.getExtras() != null) {
            categoryId = intent.getExtras().getString("catId", "0");
            categoryName = intent.getExtras().getString("catName", "0");
            courseId = intent.getExtras().getString("courseId", "0");
            scrollToReferral = intent.getExtras().getBoolean("scrollTo", false);
            inviteCode = intent.getExtras().getString("inviteCode", "");
            String tempUrl = intent.getExtras().getString("url", "");
            String tempSource = intent.getExtras().getString("source", "");
            String tempMedium = intent.getExtras().getString("medium", "");
            String tempCampaign = intent.getExtras().getString("campaign", "");
            String tempReferrer = intent.getExtras().getString("referrer", "");
            String tempAdText = intent.getExtras().getString("ad_text", "");
            String tempId = intent.getExtras().getString("id", "");
            loader = intent.getExtras().getString("loader", "");
            applyEmoney = intent.getExtras().getBoolean("apply_emoney");
            contactUs = intent.getExtras().getString("contactUs", "0");
            StringBuilder builder = new StringBuilder();
            if(!TextUtils.isEmpty(tempUrl)){
                builder.append(tempUrl).append(";");
            }
            if(!TextUtils.isEmpty(tempSource)){
                builder.append(tempSource).append(";");
            }
            if(!TextUtils.isEmpty(tempMedium)){
                builder.append(tempMedium).append(";");
            }
            if(!TextUtils.isEmpty(tempCampaign)){
                builder.append(tempCampaign).append(";");
            }
            if(!TextUtils.isEmpty(tempReferrer)){
                builder.append(tempReferrer).append(";");
            }
            if(!TextUtils.isEmpty(tempAdText)){
                builder.append(tempAdText).append(";");
            }
            if(!TextUtils.isEmpty(tempId)){
                builder.append(tempId).append(";");
            }
            campaignParams = builder.toString();
        }

        fetchSubscriptionDetails();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            pauseWebView();
            // pauseTimers pauses the timers of every WebView in the process; onResume resumes
            // them.
            webView.pauseTimers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resumeTimers();
            webView.onResume();
        }
    }

    // Pages for the about slider; each page's view also serves as the page's key object.
    private class SliderPagerAdapter extends PagerAdapter {
        private ArrayList<Slider> slides;

        SliderPagerAdapter(ArrayList<Slider> slider) {
            this.slides = slider;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflated with attachToRoot set to false and then added by hand, as PagerAdapter
            // expects.
            View view = LayoutInflater.from(SubscriptionPaymentActivity.this).inflate(R.layout.item_view_about_slider,
                    container,
                    false);
            TextView tvItem = view.findViewById(R.id.tvAbout);
            ImageView imageView = view.findViewById(R.id.ivAbout);

            Slider data = slides.get(position);
            tvItem.setText(data.getMainText());

            // The image load is skipped once the activity is finishing.
            if (!isFinishing()) {
                Glide.with(SubscriptionPaymentActivity.this).load(data.getImageResource()).into(imageView);
            }

            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so the page object and its view are the
            // same.
            return view == object;
        }

    }

    // Provides question groups with one answer child each. The lists are held by reference, so
    // callers filter them and then notify the adapter. In count mode (useGroupList false) setCount
    // sets the group count; in list mode the count follows the list size.
    private class FaqExpandableAdapter extends BaseExpandableListAdapter {
        private ArrayList<String> groups;
        private ArrayList<String> children;
        int count;
        private boolean useGroupList;

        FaqExpandableAdapter(ArrayList<String> groups, ArrayList<String> children, boolean useGroupList) {
            super();
            this.groups = groups;
            this.children = children;
            this.useGroupList = useGroupList;
        }

        @Override
        public String getChild(int groupPosition, int childPosition) {
            // Each group has one answer, so childPosition is ignored.
            return this.children.get(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null)
                view = LayoutInflater.from(SubscriptionPaymentActivity.this).inflate(R.layout.item_view_faq_answer, parent, false);

            TextView tvAnswer = view.findViewById(R.id.tvFaqAnswer);
            // Newlines become <br> before the HTML is parsed; if parsing fails, the raw text is
            // shown.
            String html = getChild(groupPosition, childPosition).replaceAll("\n", "<br>");
            try {
                Spanned htmlSpan = AppUtils.fromHtml(html);
                tvAnswer.setText(AppUtils.trimSpanned(htmlSpan, 0, htmlSpan.length()));
            } catch (Exception e) {
                tvAnswer.setText(html);
            }
            // LinkMovementMethod makes links inside answers tappable.
            tvAnswer.setMovementMethod(LinkMovementMethod.getInstance());
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Group 5 is hidden (no answer row) only when faqGroupLocked is set, the adapter uses
            // the count mode, and either darkModeSetting equals "dark_mode_no" ignoring case or
            // infinityProblemDialogShown is 16. darkModeSetting must be non-null whenever that
            // last part is reached. getGroupView repeats this test, so change both together.
            if (!faqGroupLocked || groupPosition != 5 || useGroupList || (!darkModeSetting.equalsIgnoreCase("dark_mode_no") && infinityProblemDialogShown != 16)) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public String getGroup(int groupPosition) {
            return this.groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            if (useGroupList) {
                return (this.groups == null) ? 0 : this.groups.size();
            } else {
                return this.count;
            }
        }

        public void setCount(int count) {
            this.count = count;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null)
                view = LayoutInflater.from(SubscriptionPaymentActivity.this).inflate(R.layout.item_view_faq_group, parent, false);

            FrameLayout frameLayout = view.findViewById(R.id.rlParent);
            CardView cardView = view.findViewById(R.id.mCardView);
            if (useGroupList) {
                cardView.setBackgroundColor(getResources().getColor(R.color.dialog_white));
            } else {
                cardView.setBackgroundColor(getResources().getColor(R.color.white));
            }

            // Uses the same test as getChildrenCount: a hidden group 5 is disabled and covered
            // with a white gradient.
            if (!faqGroupLocked || groupPosition != 5 || useGroupList || (!darkModeSetting.equalsIgnoreCase("dark_mode_no") && infinityProblemDialogShown != 16)) {
                frameLayout.setEnabled(true);
                frameLayout.setForeground(null);
            } else {
                frameLayout.setEnabled(false);
                frameLayout.setForeground(ContextCompat.getDrawable(SubscriptionPaymentActivity.this, R.drawable.ic_white_gradient));
            }

            TextView tvQuestion = view.findViewById(R.id.tvFaqQuestion);
            String question = getGroup(groupPosition);
            tvQuestion.setText(question);

            ImageView ivArrow = view.findViewById(R.id.ivArrow);
            if (isExpanded) {
                ivArrow.setImageResource(R.drawable.ic_keyboard_arrow_up_20dp_orange);
                String eventName = "";
                // Positions 0 to 11 map to fixed event names; any other position sends an empty
                // name.
                switch (groupPosition) {
                    case 0:
                        eventName = "Sub_faq_what_is_valmerix_infinity";
                        break;
                    case 1:
                        eventName = "Sub_faq_is_there_a_limit";
                        break;
                    case 2:
                        eventName = "Sub_faq_what_is_level_of";
                        break;
                    case 3:
                        eventName = "Sub_faq_does_valmerix_offer";
                        break;
                    case 4:
                        eventName = "Sub_faq_will_all_of_the_courses";
                        break;
                    case 5:
                        eventName = "Sub_faq_do_i_need_to_buy";
                        break;
                    case 6:
                        eventName = "Sub_faq_should_i_join";
                        break;
                    case 7:
                        eventName = "Sub_faq_which_all_payment";
                        break;
                    case 8:
                        eventName = "Sub_faq_i_wasnt_able_to";
                        break;
                    case 9:
                        eventName = "Sub_faq_can_valmerix_be_used";
                        break;
                    case 10:
                        eventName = "Sub_faq_why_are_we_charging";
                        break;
                    case 11:
                        eventName = "Sub_faq_what_all_is_included";
                        break;

                }
                Bundle bundle = new Bundle();                                        // Firebase
                bundle.putString("Question", eventName);
                analytics.logEvent("Sub_faq", bundle);
                trackPageEvent(question, eventName);
            } else {
                ivArrow.setImageResource(R.drawable.ic_arrow_down_orange);
            }
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Answers cannot be selected, so tapping them does nothing in the list.
            return false;
        }
    }

    // Binds course tiles. itemCount limits how many tiles show and must not exceed the list size.
    private class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {
        private ArrayList<Course> courses;
        private OnItemClickListener listener;
        private int itemCount;

        CourseAdapter(ArrayList<Course> courses, OnItemClickListener listener) {
            this.courses = courses;
            this.listener = listener;
            // Starts at the full list size; setItemCount lowers it for the first view.
            this.itemCount = courses == null ? 0 : courses.size();
        }

        @Override
        public void onBindViewHolder(CourseViewHolder holder, int position) {
            Course course = courses.get(position);
            if (!isFinishing()) {
                Glide.with(SubscriptionPaymentActivity.this)
                        .load(course.getImage())
                        .centerCrop()
                        .placeholder(R.mipmap.no_image_icon)
                        .into(holder.imageView);
            }

            // title
            holder.titleView.setText(course.getTitle());
            // counts
            holder.countView.setText(AppUtils.getContentCountText(String.valueOf(course.getDocCount()),
                    String.valueOf(course.getQuizCount()),
                    String.valueOf(course.getVidCount())).replace("Includes: ", ""));
        }

        @Override
        public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_course_vertical, parent, false);
            final CourseViewHolder holder = new CourseViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can return -1 during layout changes; the activity's
                    // listener checks the range.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            });
            return holder;
        }

        /**
         * Callers set this before attaching the adapter, or notify it afterwards, as the view-all
         * case does.
         */
        public void setItemCount(int count) {
            this.itemCount = count;
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        class CourseViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView titleView, countView;

            CourseViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tvTitle);
                countView = itemView.findViewById(R.id.tvCourseCount);
                imageView = itemView.findViewById(R.id.ivCourseImage);
            }
        }
    }
}
