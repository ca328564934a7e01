package com.valmerix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valmerix.datamodels.AskSomeOnePaymentLinkModel;
import com.valmerix.datamodels.Course;
import com.valmerix.datamodels.SubscriptionPaymentData;
import com.valmerix.datamodels.TransactionStatusModel;
import com.valmerix.datamodels.UserData;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.util.CustomTypefaceSpan;
import com.valmerix.util.CustomViewPager;
import com.valmerix.util.ProgressWheel;
import com.valmerix.util.AppUtils;
import com.valmerix.util.DimenUtil;
import com.valmerix.util.Logger;
import com.valmerix.util.UserSession;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

@SuppressLint({"DefaultLocale", "ApplySharedPref"})
public class SubscriptionPaymentActivity extends AppCompatActivity implements View.OnClickListener {
    private String categoryName;
    private TextView emailText;
    private String inviteCode;
    private String campaignParams;
    private String contactUs;
    private LinearLayout monthlyCard;
    private String lastCouponCode;
    private TextView offerBoldText;
    private View infinityView;
    private TextView offerPrefix;
    private TextView errorText;
    FirebaseAnalytics analytics;
    private TextView offerNormalText;
    private TextView successStatementText;
    private boolean isPlanOptionC;
    private TextView successTxnIdText;
    private boolean useEmoney;
    private TextView successAmountText;
    private boolean isApplyingCode;
    private boolean coursesSeen;
    private TextView discountView;
    private boolean isOfferShown;
    private ArrayList<Course> courseList;
    String apiKey;
    private CustomViewPager sliderPager;
    String pageSource;
    private Handler handler;
    private boolean backPressHandled;
    UserSession userSession;
    private RelativeLayout offerBanner;
    private TextView discountLabel;
    private AppEventsLogger appEventsLogger;
    private Button primaryButton;
    private ProgressWheel progressWheel;
    private ProgressWheel smallProgressWheel;
    private TextView callButton;
    private String loader;
    private ImageView placeholderImage;
    private LinearLayout couponInputLayout;
    private String couponMessage;
    private SharedPreferences preferences;
    private SubscriptionPaymentData paymentData;
    private LinearLayout bundlePlanOption;
    AlertDialog alertDialog;
    private LinearLayout successLayout;
    private String transactionId;
    private String courseId;
    private String categoryId;

    final String[] reasonOptions =
            {"I want something else", "I am not able to afford this",
                    "I will buy later", "Show me the payment options",
                    "Other Reasons"};
    final String[] reasonHints =
            {"What else do you need?", "What amount are you able to afford?",
                    "Prices might rise soon! Any idea by when will you buy?", "",
                    "Please specify your reason so that we can help you serve better\u2026"};
    double amountA = 0.0, annualPrice = 0.0;
    double amountC = 0.0;
    private double finalAmount = 0.0;
    private int giftPlanType = -1;
    private boolean isCouponApplied = false;
    String selectedReason = "";


    private void startDirectPayment() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("RefferalCode", selectedReason)
                .add("catId", categoryId)
                .add("catName", categoryName)
                .add("PurchasedType", giftPlanType)
                .build();
        Logger.info("RefferalCode", "" + selectedReason);
        Logger.info("catId", categoryId);
        Logger.info("catName", categoryName);
        Logger.info("PurchasedType", String.valueOf(giftPlanType));
        Logger.info("TOKEN", userSession.getToken());
        RestClient.getNewApiInterface().createDirectPaymentLink(commonParams.getMap()).g0(new ResponseResolver<AskSomeOnePaymentLinkModel>(this,
                true,
                true,
                "CreateDirectPaymentLink",
                commonParams.toString()
        ) {
            @Override
            public void success(final AskSomeOnePaymentLinkModel result) {
                showReasonDialog(result.getUrlLink());
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    private void fetchSubscriptionDetails() {
        if (!TextUtils.isEmpty(loader)) {
            offerBanner.setVisibility(View.VISIBLE);
            placeholderImage.getLayoutParams().width = DimenUtil.dpToPx(this, 220);
            placeholderImage.getLayoutParams().height = DimenUtil.dpToPx(this, 138);
            placeholderImage.setImageResource(com.valmerix.class6.R.mipmap.ic_infinity_newer);
            Typeface regularTypeface = Typeface.createFromAsset(getAssets(),"fonts/Lato-Regular.ttf");
            Typeface boldTypeface = Typeface.createFromAsset(getAssets(),"fonts/Lato-Black.ttf");
            SpannableString styledText = new SpannableString(loader);
            styledText.setSpan(new CustomTypefaceSpan("", boldTypeface), 0, loader.indexOf("\n"), 0);
            styledText.setSpan(new CustomTypefaceSpan("", regularTypeface), loader.indexOf("\n"), loader.length(), 0);
            styledText.setSpan(new RelativeSizeSpan(2f), 0, loader.indexOf("\n"), 0);
            errorText.setText(styledText);
            errorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            smallProgressWheel.setVisibility(View.VISIBLE);
            smallProgressWheel.spin();
        } else if (paymentData == null) {
            offerBanner.setVisibility(View.VISIBLE);
            errorText.setText(AppUtils.getLoadingText(this));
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
        RestClient.getNewApiInterface().getSubscriptionDetails(commonParams.getMap()).g0(new ResponseResolver<SubscriptionPaymentData>(this,
                "GetSubscriptionDetails", commonParams.toString()) {
            @Override
            public void failure(APIError error) {
                if (paymentData == null) {
                    errorText.setText(error.getMessage());
                    primaryButton.setText(getString(com.payu.phonepe.R.string.retry));
                    primaryButton.setVisibility(View.VISIBLE);
                    progressWheel.stopSpinning();
                    progressWheel.setVisibility(View.GONE);
                    smallProgressWheel.stopSpinning();
                    smallProgressWheel.setVisibility(View.GONE);
                } else {
                    bindSubscriptionData(paymentData);
                }
                loader = "";
            }

            @Override
            public void success(final SubscriptionPaymentData data) {
                progressWheel.stopSpinning();
                progressWheel.setVisibility(View.GONE);

                if (data.getCatId() != 0 && (TextUtils.isEmpty(categoryId) || categoryId.equalsIgnoreCase("0"))) {
                    categoryId = String.valueOf(data.getCatId());
                }

                if (!TextUtils.isEmpty(data.getCatName()) && !data.getCatName().equalsIgnoreCase("0") && (TextUtils.isEmpty(categoryName) || categoryName.equalsIgnoreCase("0"))) {
                    categoryName = data.getCatName();
                    AppUtils.logScreenView(SubscriptionPaymentActivity.this, "Subscription: " + categoryName);
                    Bundle bundle = new Bundle();
                    bundle.putString("CategoryName", categoryName);
                    analytics.logEvent("Subscription_Screen_View", bundle);
                }

                Gson gson = new Gson();
                if (!gson.toJson(paymentData).equals(gson.toJson(data))) {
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

                    AppUtils.saveString(SubscriptionPaymentActivity.this, "infinity_data", gson.toJson(data));

                    paymentData = data;

                    bindSubscriptionData(data);
                }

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

                if (data.isAlreadySubscribed()) {
                    String subscriptionEndDate = data.getSubscriptionEndDate();
                    preferences.edit().putString("infinity_end_date", subscriptionEndDate).apply();
                }

                if ((useEmoney || (paymentData != null && !TextUtils.isEmpty(paymentData.getTotalEmoney()))) && TextUtils.isEmpty(lastCouponCode)) {
                    applyEmoney(TextUtils.isEmpty(loader));
                }

                if (!TextUtils.isEmpty(contactUs) && contactUs.equalsIgnoreCase("1")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionPaymentActivity.this);
                    builder.t("Facing Problems?");
                    builder.i("Get in touch with us and we'll help you");
                    builder.k(com.valmerix.class6.R.string.call_us, (dialog, which) -> callButton.performClick());
                    builder.o(com.valmerix.class6.R.string.email_us, (dialog, which) -> emailText.performClick());
                    builder.d(true);
                    alertDialog = builder.a();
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


    private void fetchGiftCoupon(String paymentId) {
        offerBanner.setVisibility(View.VISIBLE);
        errorText.setText(AppUtils.getLoadingText(this));
        progressWheel.setVisibility(View.VISIBLE);
        progressWheel.spin();

        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("transactionId", paymentId)
                .build();
        RestClient.getNewApiInterface().fetchGiftCouponAfterPaymentSuccess(commonParams.getMap()).g0(new ResponseResolver<TransactionStatusModel>(this,
                true,
                true,
                "FetchGiftCouponAfterPaymentSuccess",
                commonParams.toString()) {
            @Override
            public void failure(APIError error) {
                progressWheel.stopSpinning();
                progressWheel.setVisibility(View.GONE);
                offerBanner.setVisibility(View.GONE);
            }

            @Override
            public void success(final TransactionStatusModel data) {
                progressWheel.stopSpinning();
                progressWheel.setVisibility(View.GONE);
                offerBanner.setVisibility(View.GONE);
                Logger.info("isSubscriptionGifted", "" + data.getIsGift());
                Logger.info("ispaymentcompleted", "" + data.getIspaymentComplete());
                if (data.getIsGift()) {
                    backPressHandled = true;
                    showGiftSuccessDialog(data);
                } else {
                    Bundle revenueAnalytics = new Bundle();
                    Bundle params = new Bundle();
                    revenueAnalytics.putDouble(FirebaseAnalytics.Param.VALUE, finalAmount);
                    revenueAnalytics.putString(FirebaseAnalytics.Param.CURRENCY, couponMessage.toUpperCase());
                    revenueAnalytics.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionId);
                    if (!TextUtils.isEmpty(inviteCode)) {
                        revenueAnalytics.putString(FirebaseAnalytics.Param.COUPON, inviteCode);
                    }
                    revenueAnalytics.putString(FirebaseAnalytics.Param.ITEM_NAME, "ExampleApp Infinity");
                    params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, "ExampleApp Infinity");
                    switch (giftPlanType) {
                        case 1:
                            revenueAnalytics.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "Monthly");
                            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Monthly");
                            break;
                        case 2:
                            revenueAnalytics.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "Annual");
                            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Annual");
                            break;
                        case 3:
                            revenueAnalytics.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "Biennial");
                            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Biennial");
                            break;
                    }
                    revenueAnalytics.putString("CatName", categoryName);
                    params.putString("CatName", categoryName);
                    String contactNumber;
                    if (paymentData != null && !TextUtils.isEmpty(paymentData.getContactNumber())) {
                        contactNumber = paymentData.getContactNumber();
                    } else {
                        contactNumber = "5550100123";
                    }
                    appEventsLogger.logPurchase(BigDecimal.valueOf(finalAmount), Currency.getInstance(couponMessage.toUpperCase()), params);
                    analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, revenueAnalytics);
                    Toast.makeText(SubscriptionPaymentActivity.this, "Transaction Successful", Toast.LENGTH_LONG).show();
                    successTxnIdText.setText(String.format("Transaction Id: %s", transactionId));
                    successAmountText.setText(String.format("Amount: %s%s", paymentData.getShowCurrencySymbol(), finalAmount));
                    successStatementText.setText(AppUtils.fromHtml(getString(com.valmerix.class6.R.string.success_statement, contactNumber)));

                    infinityView.setVisibility(View.VISIBLE);
                    offerPrefix.setVisibility(View.GONE);

                    fetchUserInfo();

                    broadcastContentPurchased();

                    Bundle bundle = new Bundle();
                    bundle.putString("CatName", categoryName);
                    analytics.logEvent("Success_Screen_Visit", bundle);

                    cancelReminderAlarm();

                    // Check if user mobile verified or not
                    UserData userData = userSession.getUserData();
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

    private void fetchUserInfo() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("apiKey", "YOUR_API_KEY")
                .add("userid", userSession.getUserId())
                .add("token", userSession.getToken())
                .build();
        RestClient.getNewApiInterface().getUserInfo(commonParams.getMap()).g0(new ResponseResolver<UserData>(this, "GetUserInfo", commonParams.toString()) {
            @Override
            public void failure(APIError error) {
            }

            @Override
            public void success(UserData data) {
                if (data != null) {
                    if (!data.isSubscribed()) {
                        data.setSubscribed(true);
                    }
                    userSession.setUserData(data);
                }
            }
        });
    }


}
