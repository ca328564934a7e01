package com.valmerix.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valmerix.class6.R;
import com.valmerix.datamodels.Course;
import com.valmerix.datamodels.Slider;
import com.valmerix.datamodels.SubscriptionPaymentData;
import com.valmerix.datamodels.UserData;
import com.valmerix.util.AppUtils;
import com.valmerix.util.CustomViewPager;
import com.valmerix.util.Logger;
import com.valmerix.util.NonScrollExpandableListView;
import com.valmerix.util.ProgressWheel;
import com.valmerix.util.UserSession;
import com.valmerix.viewmodel.EnrolledCoursesViewModel;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({"DefaultLocale", "ApplySharedPref"})
public class SubscriptionPaymentActivity extends AppCompatActivity implements View.OnClickListener {

    private static long time;
    private LinearLayout dotsContainer;
    private TextView extendMessageText;
    private String categoryName;
    private CardView applyMoneyCard;
    private LinearLayout emoneyLayout;
    private TextView emailText;
    private String inviteCode;
    private LinearLayout renewLayout;
    private TextView monthlyPriceSummary;
    private String campaignParams;
    private LinearLayout expiryWarningLayout;
    private TextView annualPriceText2;
    private String contactUs;
    private LinearLayout timerLayout;
    private TextView biYearlyPriceAlt;
    private LinearLayout couponInputLayout;
    private TextView monthlyCostText2;
    private String lastCouponCode;
    private LinearLayout infinityLayout;
    private TextView annualCostText2;
    private LinearLayout couponLayout;
    private TextView biYearlyStrikePrice;
    private LinearLayout couponDetailsLayout;
    private TextView monthlyOfferAlt;
    private RecyclerView catCoursesRecycler;
    private TextView monthlyPrice;
    private TextView monthlyMessageText2;
    private RecyclerView referralList;
    private TextView yearlyPriceView;
    private TextView annualMessageText2;
    private RecyclerView reasonsList;
    private TextView biYearlyPrice;
    private TextView biYearlyPriceSecond;
    private View infinityView;
    private TextView monthlyCostText;
    private TextView monthlyShortText2;
    private View failureLayout;
    private TextView annualCostText;
    private TextView annualShortText2;
    private View renewReminderView;
    private TextView biYearlyOriginalPrice;
    private TextView biYearlyTypeMessageAlt;
    private TextView offerPrefix;
    private TextView popularNowText;
    private TextView errorText;
    private TextView discountBadge;
    FirebaseAnalytics analytics;
    private TextView categoryText;
    private TextView successStatementText;
    private boolean isApplyingCode;
    private TextView successTxnIdText;
    private TextView failureStatementText;
    private boolean applyEmoney;
    private TextView successAmountText;
    private TextView adText;
    private boolean coursesSeen;
    private TextView cardTitle;
    private TextView renewText;
    private TextView amountText;
    private TextView expiryBanner;
    private TextView unlimitedTitleView;
    private TextView cancelButton;
    private TextView unlockAllSubText;
    private TextView daysText;
    private boolean scroll25Logged;
    private TextView offerTimerText;
    private TextView hoursText;
    private boolean isLoadingFlag;
    private TextView discountView;
    private TextView minutesText;
    private boolean isPlanOptionC;
    private TextView secondsText;
    private NestedScrollView scrollView;
    private TextView viewAllText;
    private ArrayList<Course> courseList;
    String selectedReason;
    private TextView offerSuffix;
    private ArrayList<Slider> sliderList;
    private TextView emoneyAmountAlt;
    private CustomViewPager sliderPager;
    private TextView appliedLabelBottom;
    private Handler handler;
    private TextView infinityMessageText;
    private TextView validMessageText;
    private TextView infinityMessageText2;
    String giftMessage;
    private TextView validMessageText2;
    private NonScrollExpandableListView faqList;
    private TextView applyReferralText;
    private TextView renewInfoText;
    int nightMode;
    UserSession userSession;
    private TextView applyReferralText2;
    private TextView askToPayText;
    private RelativeLayout offerBanner;
    private TextView referralMessageText;
    private TextView discountLabel;
    private AppEventsLogger logger;
    private RelativeLayout proceedLayout;
    private TextView emoneyAmount;
    private TextView couponAppliedText;
    private Button primaryButton;
    private ProgressWheel progressWheel;
    private TextView appliedStatusLabel;
    private TextView couponDetailText;
    private Button secondaryButton;
    private ProgressWheel smallProgressWheel;
    private TextView callButton;
    private TextView contactHintView;
    private String loader;
    private ImageView placeholderImage;
    private TextView whatsAppText;
    private TextView couponAppliedText2;
    private LinearLayout monthlyCard;
    private TextView alsoIncludedText;
    private TextView couponDetailText2;
    private LinearLayout monthlyLayout2;
    private TextView monthlyOfferText;
    private TextView couponOffNoteAlt;
    private SharedPreferences preferences;
    private LinearLayout annualLayout;
    private TextView monthlyMessageText;
    private SubscriptionPaymentData paymentData;
    private WebView webView;
    private LinearLayout annualLayout2;
    private TextView annualMessageText;
    private CardView allCoursesCard;
    private LinearLayout biYearlyCardAlt;
    private TextView biYearlyMessageText;
    private CardView viewMoreCard;
    private LinearLayout biYearlyPlanBadge;
    private TextView monthlyShortText;
    private LinearLayout bundlePlanOption;
    private TextView annualShortText;
    private long touchDownTime;
    private LinearLayout referralLayout;
    private TextView biYearlyDurationText;
    private LinearLayout loadingLayout;
    private TextView newMessageText;
    private String courseId;
    private LinearLayout errorLayout;
    private TextView headerText;
    private String categoryId;
    final String[] reasonOptions = {
            "I want something else",
            "I am not able to afford this",
            "I will buy later",
            "Show me the payment options",
            "Other Reasons"
    };
    final String[] reasonHints = {
            "What else do you need?",
            "What amount are you able to afford?",
            "Prices might rise soon! Any idea by when will you buy?",
            "",
            "Please specify your reason so that we can help you serve better…"
    };
    double amountA = 0, annualPrice = 0, amountC = 0;
    private boolean isCouponApplied = false;
    private boolean couponPending = false;
    String message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        time = System.currentTimeMillis();
        logger = AppEventsLogger.newLogger(this);
        analytics = FirebaseAnalytics.getInstance(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        courseList = new ArrayList<>();
        handler = new Handler();
        userSession = new UserSession(this);

        if (getIntent().getExtras() == null) {
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        categoryId = getIntent().getExtras().getString("catId", "0");
        categoryName = getIntent().getExtras().getString("catName", "0");
        courseId = getIntent().getExtras().getString("courseId", "0");
        isApplyingCode = getIntent().getExtras().getBoolean("scrollTo", false);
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

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //--------------------Checking if device supports webview---------------------
        try {
            setContentView(R.layout.activity_subscription_payment);
        } catch (InflateException e) {
            setContentView(R.layout.activity_subscription_payment_no_webview);
        }

        scrollView = findViewById(R.id.mScroll);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int x, int y, int ox, int oy) {
                View view = v.getChildAt(0);
                double scroll = y;
                double total = view.getHeight();
                double ans = 100 * (scroll / total);
                if (ans >= 25 && ans < 50 && !scroll25Logged) {
                    analytics.a("Subscription_Screen_25_Scroll", null);
                    scroll25Logged = true;
                } else if (ans >= 50 && ans < 100 && !isLoadingFlag) {
                    analytics.a("Subscription_Screen_50_Scroll", null);
                    isLoadingFlag = true;
                } else if (ans == 100 && !isPlanOptionC) {
                    analytics.a("Subscription_Screen_100_Scroll", null);
                    isPlanOptionC = true;
                }
                //-------CHECK IF COUPON CODE IS VISIBLE OR NOT--------------------
                Logger.logDebug("tvApplyReferral", "visible");
                Rect scrollRect = new Rect();
                scrollView.getHitRect(scrollRect);
                if (applyReferralText.getLocalVisibleRect(scrollRect)) {
                    proceedLayout.setVisibility(View.VISIBLE);
                    applyMoneyCard.setVisibility(View.VISIBLE);
                }
                if(bundlePlanOption.getLocalVisibleRect(scrollRect) && !coursesSeen) {
                    analytics.a("Sub_courses_for_you", null);
                    coursesSeen = true;
                }
            }
        });

        allCoursesCard = findViewById(R.id.cvViewAll);
        viewMoreCard = findViewById(R.id.cvViewmore1);
        infinityView = findViewById(R.id.paymentSuccess);
        failureLayout  = findViewById(R.id.paymentFailure);
        renewReminderView = findViewById(R.id.renew);
        Button continueButton = findViewById(R.id.btnContinue);

        catCoursesRecycler = findViewById(R.id.rvCategoryCourses);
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
        primaryButton = findViewById(R.id.btnOk);
        secondaryButton = findViewById(R.id.btnRetry);
        offerBanner = findViewById(R.id.rlPlaceholder);
        proceedLayout = findViewById(R.id.rlProceedToPay);
        applyMoneyCard = findViewById(R.id.cvProceedToPay);
        errorText = findViewById(R.id.tvPlaceholder);
        placeholderImage = findViewById(R.id.ivPlaceholder);
        progressWheel = findViewById(R.id.progress_wheel);
        smallProgressWheel = findViewById(R.id.progress_wheel_small);
        monthlyCard = findViewById(R.id.llMonthly);
        infinityLayout = findViewById(R.id.llInfinityMessage);
        couponLayout = findViewById(R.id.llCoupon);
        couponAppliedText = findViewById(R.id.tvCouponApplied);
        couponDetailText = findViewById(R.id.tvCouponDetail);
        contactHintView = findViewById(R.id.tvRemoveCoupon);
        couponDetailsLayout = findViewById(R.id.llCoupon2);
        couponAppliedText2 = findViewById(R.id.tvCouponApplied2);
        couponDetailText2 = findViewById(R.id.tvCouponDetail2);
        couponOffNoteAlt = findViewById(R.id.tvRemoveCoupon2);
        monthlyLayout2 = findViewById(R.id.llMonthly2);
        annualLayout = findViewById(R.id.llAnnual);
        annualLayout2 = findViewById(R.id.llAnnual2);
        biYearlyCardAlt = findViewById(R.id.llBiennial);
        biYearlyPlanBadge = findViewById(R.id.llBiennial2);
        bundlePlanOption = findViewById(R.id.llCategoryCourses);
        referralLayout = findViewById(R.id.llReferralProcess);
        loadingLayout = findViewById(R.id.llReasons);
        errorLayout = findViewById(R.id.llWhatYouGet);
        emoneyLayout = findViewById(R.id.llWallet);
        LinearLayout videoLayout = findViewById(R.id.llVideo);
        renewLayout = findViewById(R.id.llSuccessMessage);
        LinearLayout pendingPaymentLayout = findViewById(R.id.llWallet2);
        couponInputLayout = findViewById(R.id.llWallet3);
        expiryWarningLayout = findViewById(R.id.llShare2);
        dotsContainer = findViewById(R.id.layoutDots);

        monthlyPrice = findViewById(R.id.tvMonthlyPrice);
        yearlyPriceView = findViewById(R.id.tvAnnualPrice);
        biYearlyPrice = findViewById(R.id.tvBiennialPrice);
        monthlyCostText = findViewById(R.id.tvMonthlyCostPrice);
        annualCostText = findViewById(R.id.tvAnnualCostPrice);
        biYearlyOriginalPrice = findViewById(R.id.tvBiennialCostPrice);
        monthlyPriceSummary = findViewById(R.id.tvMonthlyPrice2);
        annualPriceText2 = findViewById(R.id.tvAnnualPrice2);
        biYearlyPriceAlt = findViewById(R.id.tvBiennialPrice2);
        monthlyCostText2 = findViewById(R.id.tvMonthlyCostPrice2);
        annualCostText2 = findViewById(R.id.tvAnnualCostPrice2);
        biYearlyStrikePrice = findViewById(R.id.tvBiennialCostPrice2);
        offerPrefix = findViewById(R.id.tvPayNow);
        offerSuffix = findViewById(R.id.tvPayNowText);
        TextView proceedToPaymentText = findViewById(R.id.proceedToPayment);
        popularNowText = findViewById(R.id.tvPopular);
        discountBadge = findViewById(R.id.tvPopular2);
        categoryText = findViewById(R.id.tvCategory);
        successTxnIdText = findViewById(R.id.tvSuccessTxnId);
        successAmountText = findViewById(R.id.tvSuccessAmount);
        cardTitle = findViewById(R.id.tvFailureTxnId);
        amountText = findViewById(R.id.tvFailureAmount);
        unlimitedTitleView = findViewById(R.id.tvUnlockMessage);
        unlockAllSubText = findViewById(R.id.tvUnlockMessage2);
        infinityMessageText = findViewById(R.id.tvInfinityMessage);
        validMessageText = findViewById(R.id.tvValidMessage);
        infinityMessageText2 = findViewById(R.id.tvInfinityMessage2);
        validMessageText2 = findViewById(R.id.tvValidMessage2);
        renewInfoText = findViewById(R.id.tvUnlockTitleTop);

        askToPayText = findViewById(R.id.tvAskToPay);
        discountLabel = findViewById(R.id.tvGiftToSomeone);
        extendMessageText = findViewById(R.id.tvExtendMessage);
        offerTimerText = findViewById(R.id.tvTimer);
        discountView = findViewById(R.id.tvUserJoined);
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
        biYearlyDurationText = findViewById(R.id.tvBiennialShortMessage);
        monthlyMessageText = findViewById(R.id.tvMonthlyMessage);
        annualMessageText = findViewById(R.id.tvAnnualMessage);
        biYearlyMessageText = findViewById(R.id.tvBiennialMessage);
        monthlyOfferText = findViewById(R.id.tvMonthlyOffer);
        monthlyShortText2 = findViewById(R.id.tvMonthlyShortMessage2);
        annualShortText2 = findViewById(R.id.tvAnnualShortMessage2);
        biYearlyTypeMessageAlt = findViewById(R.id.tvBiennialShortMessage2);
        monthlyMessageText2 = findViewById(R.id.tvMonthlyMessage2);
        annualMessageText2 = findViewById(R.id.tvAnnualMessage2);
        biYearlyPriceSecond = findViewById(R.id.tvBiennialMessage2);
        monthlyOfferAlt = findViewById(R.id.tvMonthlyOffer2);
        newMessageText = findViewById(R.id.tvNewMessage);
        successStatementText = findViewById(R.id.tvSuccessStatement);
        failureStatementText = findViewById(R.id.tvFailureStatement);

        TextView shareText1 = findViewById(R.id.tvShare1);
        TextView shareText3 = findViewById(R.id.tvShare3);
        TextView whatsAppText1 = findViewById(R.id.tvWhatsApp1);
        TextView whatsAppText3 = findViewById(R.id.tvWhatsApp3);
        headerText = findViewById(R.id.tvWalletAmount2);
        adText = findViewById(R.id.tvTimeLeft);
        renewText = findViewById(R.id.tvRenew);
        expiryBanner = findViewById(R.id.tvShare2);

        TextView referText = findViewById(R.id.tvRefer);
        TextView claimText = findViewById(R.id.tvClaim);
        cancelButton = findViewById(R.id.tvContactUs);

        daysText = findViewById(R.id.tvDays);
        hoursText = findViewById(R.id.tvHours);
        minutesText = findViewById(R.id.tvMinutes);
        secondsText = findViewById(R.id.tvSeconds);
        timerLayout = findViewById(R.id.llTimer);

        emoneyAmountAlt = findViewById(R.id.tvWalletAmount3);
        giftMessage = AppUtils.getDarkModeSetting(this);

        nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightMode == Configuration.UI_MODE_NIGHT_NO) {
            // night mode is not active
            analytics.a("Day_mode_subscription_view", null);
        }

        if (giftMessage.equalsIgnoreCase("dark_mode_yes")|| (nightMode == Configuration.UI_MODE_NIGHT_YES)) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(20, -10, 20, 10);
            viewMoreCard.setLayoutParams(layoutParams);
        }

        webView = findViewById(R.id.wvVideo);
        if (webView != null) {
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
                        if (System.currentTimeMillis() - touchDownTime < ViewConfiguration.getTapTimeout()) {
                            analytics.a("Sub_video_what_is_valmerix_infinity", null);
                            trackPageEvent("What is Acme Infinity", "Sub_video_what_is_valmerix_infinity");
                        }
                    }
                    return v.onTouchEvent(ev);
                }
            });
        }

        sliderPager = findViewById(R.id.viewPager);
        sliderList = new ArrayList<>();
        sliderList.add(new Slider(R.mipmap.toi, "\"Your Personal Teacher is here\"", ""));
        sliderList.add(new Slider(R.mipmap.gp, "Winner of Google Award for Best App\n(Learning and Education).", ""));
        sliderList.add(new Slider(R.mipmap.dp, "\"Website for all your Study needs\"", ""));
        sliderList.add(new Slider(R.mipmap.fbp, "Winner of Prestigious Awards and selected in exclusive programs by Facebook, Amazon, IBM and others", ""));
        sliderList.add(new Slider(R.mipmap.mn, "Fastest Growing EdTech Platform with 5 Mn Users and 300Mn+ Visits", ""));
        SliderPagerAdapter sliderAdapter = new SliderPagerAdapter(sliderList);
        sliderPager.setAdapter(sliderAdapter);
        sliderPager.setOffscreenPageLimit(3);
        updateSliderDots(0);
        sliderPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSliderDots(position);
            }
        });

        handler.postDelayed(sliderRunnable, 4000);

        primaryButton.setOnClickListener(this);
        biYearlyCardAlt.setOnClickListener(this);
        biYearlyPlanBadge.setOnClickListener(this);
        monthlyCard.setOnClickListener(this);
        monthlyLayout2.setOnClickListener(this);
        annualLayout.setOnClickListener(this);
        annualLayout2.setOnClickListener(this);
        applyMoneyCard.setOnClickListener(this);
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
        cancelButton.setOnClickListener(this);
        viewMoreCard.setOnClickListener(this);
        askToPayText.setOnClickListener(this);
        discountLabel.setOnClickListener(this);
        contactHintView.setOnClickListener(this);
        couponOffNoteAlt.setOnClickListener(this);

        String html = "<u>" + getString(R.string.remove) + "</u>";
        contactHintView.setText(AppUtils.fromHtml(html));
        couponOffNoteAlt.setText(AppUtils.fromHtml(html));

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
                successStatementText.setText(AppUtils.fromHtml(getString(R.string.success_statement, "5550100000")));
                infinityView.setVisibility(View.VISIBLE);
                offerPrefix.setVisibility(View.GONE);
                fetchUserInfo();
                broadcastContentPurchased();
                cancelReminderAlarm();
            } else if (pathSegmentsList.get(0).equalsIgnoreCase("failure")) {
                UserData userData = userSession.getUserData();
                if (userData != null && !userData.isMobileVerified()) {
                    Intent intent = new Intent(this, PhoneVerifyActivity.class);
                    intent.putExtra("isSuccess", false);
                    intent.putExtra("header", "Please share your contact details so that we can get back to you");
                    startActivity(intent);
                }
                String txnId = pathSegmentsList.get(1);
                String amount = pathSegmentsList.get(3);
                Toast.makeText(this, "Transaction Failed", Toast.LENGTH_LONG).show();
                preferences.edit().putBoolean("failed_status",true).apply();
                scheduleFailureAlarm();
                cardTitle.setText(String.format("Transaction Id: %s", txnId));
                amountText.setText(String.format("Amount: ₹%s", amount));
                failureStatementText.setText(AppUtils.fromHtml(getString(R.string.failure_statement, "5550100000")));
                failureLayout.setVisibility(View.VISIBLE);
                reportPaymentCancelled("Transaction Failed");

                secondaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        failureLayout.setVisibility(View.GONE);
                        fetchSubscriptionDetails();
                    }
                });
            }
        } else {
            EnrolledCoursesViewModel viewModel = new EnrolledCoursesViewModel(this);
            viewModel.setKey("infinity_data");
            viewModel.getData().observe(this, new Observer<SubscriptionPaymentData>() {
                @Override
                public void onChanged(SubscriptionPaymentData importantLinks) {
                    if (importantLinks != null) {
                        paymentData = importantLinks;
                        bindSubscriptionData(paymentData);
                    }
                    fetchSubscriptionDetails();
                }
            });
        }
        if (userSession.getUserData() == null || TextUtils.isEmpty(userSession.getUserData().getCouponCode())) {
            loadCouponCode();
        }
        cancelScheduledNotifications();
        lastCouponCode = preferences.getString("valid_coupon_code", "");
    }
}
