package com.valmerix.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import com.valmerix.class6.R;
import com.valmerix.databinding.UiCouponFailedBinding;
import com.valmerix.datamodels.ReferralData;
import com.valmerix.datamodels.SubscriptionPaymentData;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.util.CustomViewPager;
import com.valmerix.util.AppUtils;
import com.valmerix.util.Logger;
import com.valmerix.util.UserSession;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.text.DecimalFormat;

@SuppressLint({"DefaultLocale", "ApplySharedPref"})
public class SubscriptionPaymentActivity extends AppCompatActivity implements View.OnClickListener {
    private CardView applyMoneyCard;
    private String inviteCode;
    private TextView monthlyPriceSummary;
    private TextView annualPriceText2;
    private TextView biYearlyPriceAlt;
    private String lastCouponCode;
    private TextView annualCostText2;
    private LinearLayout couponLayout;
    private TextView biYearlyStrikePrice;
    private LinearLayout couponDetailsLayout;
    private TextView monthlyPrice;
    private TextView yearlyPriceView;
    private TextView biYearlyPrice;
    private TextView annualCostText;
    private TextView biYearlyOriginalPrice;
    private TextView offerPrefix;
    FirebaseAnalytics analytics;
    private TextView paymentSummaryText;
    private boolean isCodeApplied;
    private boolean isGiftSubCodeApplied;
    private boolean isAlreadySubscribed;
    String monthlyEndDate;
    private TextView offerSuffix;
    private CustomViewPager sliderPager;
    private TextView appliedLabelBottom;
    private Handler handler;
    private TextView applyReferralText;
    UserSession userSession;
    private TextView applyReferralText2;
    private TextView couponAppliedText;
    private Button btnPrice;
    private TextView appliedStatusLabel;
    private TextView couponDetailText;
    private TextView contactHintView;
    private TextView couponAppliedText2;
    private LinearLayout monthlyCard;
    private TextView couponDetailText2;
    private LinearLayout monthlyLayout2;
    private TextView couponOffNoteAlt;
    private SharedPreferences preferences;
    private LinearLayout annualLayout;
    private SubscriptionPaymentData paymentData;
    private LinearLayout annualLayout2;
    private LinearLayout biYearlyCardAlt;
    private LinearLayout biYearlyPlanBadge;
    AlertDialog alertDialog;
    private LinearLayout discountedPriceLayout;
    private Dialog couponDialog;
    private String categoryId;
    // Entries pair by index with feedbackPrompts. The option to show payment options has an empty
    // prompt.
    final String[] feedbackReasons = {"I want something else", "I am not able to afford this", "I will buy later",
            "Show me the payment options", "Other Reasons"};
    final String[] feedbackPrompts = {"What else do you need?", "What amount are you able to afford?",
            "Prices might rise soon! Any idea by when will you buy?", "",
            "Please specify your reason so that we can help you serve better\u2026"};
    double amountB = 0.0;
    // An empty string means no discount text is known. The coupon dialog checks this to decide
    // whether to hide the "off" views.
    private String couponDiscountText = "";
    // Keeps at most one decimal and drops a trailing ".0". For example, 1499.0 shows as "1499" and
    // 1499.5 as "1499.5".
    private DecimalFormat priceFormat = new DecimalFormat("#.#");
    private boolean isInviteCodeApplied = false;
    String selectedReason = "";

    // Sends the code with the session token and categoryId, then handles three outcomes: a gift
    // subscription code, an applied coupon that reprices the plans, or a rejected code.
    // discountAmount becomes the initial "off" text and may be replaced by a computed amount.
    private void applyReferralCode(String referralCode, String discountAmount){
        CommonParams params = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("ReferralCode", referralCode)
                .add("categoryId", categoryId)
                .build();
        Logger.log("ReferralCode>",referralCode);
        // The call runs asynchronously. All UI changes happen in success(), and a failure changes
        // nothing on screen.
        RestClient.getNewApiInterface().applyReferral(params.getMap())
                .enqueue(new ResponseResolver<ReferralData>(SubscriptionPaymentActivity.this, true, true, "ApplyReferral", params.toString()) {
                    @Override
                    public void success(ReferralData responseData) {
                        selectedReason = referralCode;
                        // Any exception in the success path lands in the catch at the end and
                        // shows a generic error dialog. That includes a parse failure or a null
                        // getInfinityOfferPrice(), and no coupon UI is rolled back.
                        try {
                            if (responseData.isGiftSubCodeApplied()){
                                analytics.logEvent("Sub_offer_applied_popup_view",null);
                                LayoutInflater layoutInflater = LayoutInflater.from(SubscriptionPaymentActivity.this);
                                @SuppressLint("InflateParams") View promptView = layoutInflater.inflate(R.layout.dialog_custom_alert, null);
                                TextView msgTxt = promptView.findViewById(com.payu.phonepe.R.id.message);
                                msgTxt.setText("Gift code applied. You are now a " + "member of StudyHub Plus.");
                                Button btnPositive = promptView.findViewById(R.id.btnPositive);
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SubscriptionPaymentActivity.this);
                                // Not cancelable, so the refresh calls in the button listener are
                                // the only way to close this dialog.
                                alertDialogBuilder.setCancelable(false);
                                alertDialogBuilder.setView(promptView);
                                // The field is kept so the listener can dismiss it. The error path
                                // in the catch below assigns the same field.
                                alertDialog = alertDialogBuilder.show();
                                btnPositive.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // These refresh calls run only when the user taps the
                                        // button, not as soon as the gift code succeeds.
                                        fetchSubscriptionDetails();
                                        fetchUserInfo();

                                        broadcastContentPurchased();
                                        alertDialog.dismiss();
                                    }
                                });

                            } else if (responseData.isCodeApplied()){
                                // Already at the minimum price with this same code: nothing more to apply
                                if (lastCouponCode.equalsIgnoreCase(referralCode) && paymentData.getOneYearAmount() == responseData.getInfinityOfferPrice().getYearlyMinPayAmount()) {
                                    // This branch only drops the saved code. None of the UI
                                    // updates, the plan re-selection or the coupon dialog below
                                    // run. lastCouponCode must be set before this runs, and the
                                    // amounts are compared with exact double equality.
                                    preferences.edit().remove("valid_coupon_code").apply();
                                } else {
                                    // The saved code under "valid_coupon_code" is the one the
                                    // reject branch below compares against.
                                    preferences.edit().putString("valid_coupon_code", referralCode).apply();
                                    inviteCode = referralCode;
                                    isInviteCodeApplied = true;
                                    couponDiscountText = discountAmount;
                                    // Each piece of coupon and price UI exists in two copies.
                                    // Every update writes both so they stay the same.
                                    couponLayout.setVisibility(View.VISIBLE);

                                    couponDetailsLayout.setVisibility(View.VISIBLE);
                                    applyReferralText.setVisibility(View.GONE);
                                    applyReferralText2.setVisibility(View.GONE);
                                    couponAppliedText.setText(AppUtils.fromHtml("</b></font>" + referralCode.toUpperCase() + " " +
                                            "(Coupon Applied) <font color='#000000'><b>"));

                                    couponAppliedText2.setText(AppUtils.fromHtml("</b></font>" + referralCode.toUpperCase() + " " +
                                            "(Coupon Applied) <font color='#000000'><b>"));

                                    couponDetailText.setText(paymentData.getShowCurrencySymbol() + discountAmount + " off");
                                    couponDetailText2.setText(paymentData.getShowCurrencySymbol() +discountAmount + " off");

                                    couponAppliedText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_blue_tick_15dp, 0, 0, 0);
                                    couponAppliedText2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_blue_tick_15dp, 0, 0, 0);


                                    // With a positive numeric e-money balance, the server's
                                    // after-e-money prices are used. An empty, "0" or non-numeric
                                    // balance takes the else path instead.
                                    if(!TextUtils.isEmpty(paymentData.getTotalEmoney()) &&
                                            !paymentData.getTotalEmoney().equalsIgnoreCase("0")
                                            && AppUtils.isNumeric(paymentData.getTotalEmoney())){

                                        // The bi-yearly card needs both an existing bi-yearly plan
                                        // (non-zero amount) and a usable final price. Either one
                                        // missing hides both bi-yearly views.
                                        if (paymentData.getBiYearlySubscriptionAmount() != 0 &&
                                                !TextUtils.isEmpty(responseData.getInfinityOfferPrice().getFinalBiYearlyPriceAfterUseEmoney()) &&
                                                !responseData.getInfinityOfferPrice().getFinalBiYearlyPriceAfterUseEmoney().equalsIgnoreCase("0")&&
                                                AppUtils.isNumeric(responseData.getInfinityOfferPrice().getFinalBiYearlyPriceAfterUseEmoney())) {
                                            // The amounts in paymentData are written before the
                                            // plan re-selection further down runs.
                                            paymentData.setBiYearlySubscriptionAmount(Double.parseDouble(responseData.getInfinityOfferPrice().getFinalBiYearlyPriceAfterUseEmoney()));
                                            biYearlyCardAlt.setVisibility(View.VISIBLE);
                                            biYearlyPlanBadge.setVisibility(View.VISIBLE);

                                            // Here the server string is shown as-is, not passed
                                            // through priceFormat as in the other branch.
                                            biYearlyPrice.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), responseData.getInfinityOfferPrice().getFinalBiYearlyPriceAfterUseEmoney()));
                                            biYearlyPriceAlt.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), responseData.getInfinityOfferPrice().getFinalBiYearlyPriceAfterUseEmoney()));
                                        } else {
                                            biYearlyCardAlt.setVisibility(View.GONE);
                                            biYearlyPlanBadge.setVisibility(View.GONE);
                                        }

                                        // A price replaces the local amount only when it is
                                        // non-empty, not "0" and numeric. Otherwise the previous
                                        // yearly amount and text stay as they were.
                                        if (!TextUtils.isEmpty(responseData.getInfinityOfferPrice().getFinalYearlyPriceAfterUseEmoney()) &&
                                                !responseData.getInfinityOfferPrice().getFinalYearlyPriceAfterUseEmoney().equalsIgnoreCase("0")
                                                &&AppUtils.isNumeric(responseData.getInfinityOfferPrice().getFinalYearlyPriceAfterUseEmoney())) {
                                            paymentData.setOneYearAmount(Double.parseDouble(responseData.getInfinityOfferPrice().getFinalYearlyPriceAfterUseEmoney()));

                                            yearlyPriceView.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), responseData.getInfinityOfferPrice().getFinalYearlyPriceAfterUseEmoney()));
                                            annualPriceText2.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), responseData.getInfinityOfferPrice().getFinalYearlyPriceAfterUseEmoney()));
                                        }

                                        if (!TextUtils.isEmpty(responseData.getInfinityOfferPrice().getFinalMonthlyPriceAfterUseEmoney()) &&
                                                !responseData.getInfinityOfferPrice().getFinalMonthlyPriceAfterUseEmoney().equalsIgnoreCase("0")
                                                &&AppUtils.isNumeric(responseData.getInfinityOfferPrice().getFinalMonthlyPriceAfterUseEmoney())) {
                                            paymentData.setOneMonthAmount(Double.parseDouble(responseData.getInfinityOfferPrice().getFinalMonthlyPriceAfterUseEmoney()));

                                            monthlyPrice.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), responseData.getInfinityOfferPrice().getFinalMonthlyPriceAfterUseEmoney()));
                                            monthlyPriceSummary.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), responseData.getInfinityOfferPrice().getFinalMonthlyPriceAfterUseEmoney()));
                                        }

                                        appliedStatusLabel.setText(R.string.applied);
                                        appliedLabelBottom.setText(R.string.applied);

                                    } else {
                                        Logger.log("studyhubMoney is 0","true");
                                        // These hold the amounts from before the offer, read
                                        // before the setters below overwrite paymentData. The
                                        // strikethrough text needs the old values.
                                        double biYearlyCourseCostPriceWithoutAnyOffer2 = paymentData.getBiYearlySubscriptionAmount();
                                        double yearlyCourseCostPriceWithoutAnyOffer2 = paymentData.getOneYearAmount();


                                        Logger.log("biYearlyCourseCostPriceWithoutAnyOffer2",String.valueOf(paymentData.getBiYearlySubscriptionAmount()));
                                        Logger.log("AfterUseMoney2",String.valueOf(paymentData.getFinalBiYearlyPriceAfterUseEmoney()));
                                        Logger.log("yearlyMoney2",String.valueOf(responseData.getInfinityOfferPrice().getYearlyprice()));


                                        // Strike through the old price when the offer price is lower
                                        if (yearlyCourseCostPriceWithoutAnyOffer2 != 0 && yearlyCourseCostPriceWithoutAnyOffer2 > responseData.getInfinityOfferPrice().getYearlyprice()) {
                                            String str = paymentData.getShowCurrencySymbol() + priceFormat.format(yearlyCourseCostPriceWithoutAnyOffer2);
                                            SpannableString spannableString = new SpannableString(str);
                                            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                                            // The span covers the whole string, currency symbol
                                            // included.
                                            spannableString.setSpan(strikethroughSpan, 0, str.length(), 0);
                                            annualCostText.setText(spannableString);
                                            annualCostText2.setText(spannableString);
                                        }
                                        // The strikethrough is set only when the price dropped.
                                        // Otherwise the old strike text is left untouched.
                                        if (biYearlyCourseCostPriceWithoutAnyOffer2 != 0 && biYearlyCourseCostPriceWithoutAnyOffer2 > responseData.getInfinityOfferPrice().getBiyearlyprice()) {
                                            String str = paymentData.getShowCurrencySymbol() + priceFormat.format(biYearlyCourseCostPriceWithoutAnyOffer2);
                                            SpannableString spannableString = new SpannableString(str);
                                            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                                            spannableString.setSpan(strikethroughSpan, 0, str.length(), 0);
                                            biYearlyOriginalPrice.setText(spannableString);
                                            biYearlyStrikePrice.setText(spannableString);
                                        }

                                        yearlyPriceView.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(responseData.getInfinityOfferPrice().getYearlyprice())));
                                        annualPriceText2.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(responseData.getInfinityOfferPrice().getYearlyprice())));

                                        monthlyPrice.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(responseData.getInfinityOfferPrice().getMonthlyprice())));
                                        monthlyPriceSummary.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(responseData.getInfinityOfferPrice().getMonthlyprice())));

                                        // This is checked before the overwrite on the next line. A
                                        // bi-yearly amount of 0 means there is no bi-yearly plan,
                                        // and since it is then never replaced, the card stays
                                        // hidden on every later apply.
                                        if (paymentData.getBiYearlySubscriptionAmount() != 0) {
                                            paymentData.setBiYearlySubscriptionAmount(responseData.getInfinityOfferPrice().getBiyearlyprice());
                                            biYearlyCardAlt.setVisibility(View.VISIBLE);
                                            biYearlyPlanBadge.setVisibility(View.VISIBLE);
                                            biYearlyPrice.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(responseData.getInfinityOfferPrice().getBiyearlyprice())));
                                            biYearlyPriceAlt.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(responseData.getInfinityOfferPrice().getBiyearlyprice())));

                                        } else {
                                            biYearlyCardAlt.setVisibility(View.GONE);
                                            biYearlyPlanBadge.setVisibility(View.GONE);
                                        }

                                        // Unlike the e-money branch, yearly and monthly amounts
                                        // are overwritten unconditionally, even when the server
                                        // sends 0.
                                        paymentData.setOneYearAmount(responseData.getInfinityOfferPrice().getYearlyprice());
                                        paymentData.setOneMonthAmount(responseData.getInfinityOfferPrice().getMonthlyprice());


                                    }

                                    // Re-select the chosen plan so its shown price is refreshed
                                    if (monthlyCard.isSelected() || monthlyLayout2.isSelected()) {
                                        monthlyCard.performClick();
                                        monthlyLayout2.performClick();
                                    } else if (annualLayout.isSelected() || annualLayout2.isSelected()|| isAlreadySubscribed) {
                                        annualLayout.performClick();
                                        annualLayout2.performClick();
                                    } else if (biYearlyCardAlt.isSelected() || biYearlyPlanBadge.isSelected()) {
                                        biYearlyCardAlt.performClick();
                                        biYearlyPlanBadge.performClick();
                                    }


                                    View dialog = View.inflate(SubscriptionPaymentActivity.this, R.layout.dialog_coupon_applied, null);
                                    TextView tvCouponName = dialog.findViewById(R.id.tvCouponName);
                                    TextView tvCouponDiscount = dialog.findViewById(R.id.tvCouponDiscount);
                                    TextView tvMessage = dialog.findViewById(R.id.tvMessage);
                                    TextView tvSavings = dialog.findViewById(R.id.tvSavings);
                                    TextView tvOkay = dialog.findViewById(R.id.tvOkay);

                                    // The yearly coupon discount alone decides between the
                                    // "multiple offers" and "code applied" variants below.
                                    double discount =responseData.getInfinityOfferPrice().getYearlyCouponDiscount();
                                    String hintText = "";
                                    // There are three dialog variants, in priority order. A server
                                    // message wins. Next, the minimum price or a yearly coupon
                                    // discount of 5 or less shows "Multiple Offers applied!".
                                    // Otherwise the code name and amounts are shown.
                                    if (!TextUtils.isEmpty(responseData.getMessage())) {
                                        tvSavings.setVisibility(View.GONE);
                                        tvCouponName.setVisibility(View.GONE);
                                        tvCouponDiscount.setVisibility(View.GONE);
                                        hintText = responseData.getMessage();
                                        // The "off" texts are hidden only when the caller passed
                                        // no discount text. A non-empty one stays visible with the
                                        // value set earlier.
                                        if(couponDiscountText.isEmpty()){
                                            couponDetailText.setVisibility(View.GONE);
                                            couponDetailText2.setVisibility(View.GONE);
                                            contactHintView.setVisibility(View.GONE);
                                            couponOffNoteAlt.setVisibility(View.GONE);
                                        }
                                    } else if (paymentData.getOneYearAmount() == responseData.getInfinityOfferPrice().getYearlyMinPayAmount() || discount<=5) {
                                        tvSavings.setVisibility(View.GONE);
                                        tvCouponName.setText("Multiple Offers applied!");
                                        tvCouponDiscount.setVisibility(View.GONE);
                                        if(couponDiscountText.isEmpty()){
                                            couponDetailText.setVisibility(View.GONE);
                                            couponDetailText2.setVisibility(View.GONE);
                                            contactHintView.setVisibility(View.GONE);
                                            couponOffNoteAlt.setVisibility(View.GONE);
                                        }
                                        hintText = "We have auto detected best offers and clubbed them together to give you the maximum discount possible. You have now reached the minimum price possible.";
                                    }else {
                                        tvCouponName.setText(String.format("Code %s applied!", referralCode.toUpperCase()));
                                        // Part of the total discount that does not come from the coupon itself
                                        double lastvalue = responseData.getInfinityOfferPrice().getYearlyTotalDiscount() - discount;
                                        // Clamped so that a coupon discount larger than the total
                                        // never yields a negative part. Total 500 with coupon 400
                                        // gives 100, while total 300 with coupon 400 gives 0.
                                        if (lastvalue < 0) {
                                            lastvalue = 0;
                                        }
                                        if (lastvalue != 0) {
                                            double total = responseData.getInfinityOfferPrice().getYearlyTotalDiscount();
                                            // The off amount is the total discount cut to an int
                                            // minus the e-money balance. For example, a total of
                                            // 500.7 with balance "100" gives 500 - 100 = 400.
                                            // getTotalEmoney() must parse as an int here, so an
                                            // empty or decimal balance throws and the catch below
                                            // shows the generic error dialog.
                                            int couponOffAmount = ((int) total - Integer.parseInt(paymentData.getTotalEmoney()));
                                            couponDiscountText = String.valueOf(couponOffAmount);
                                            couponDetailText.setText( paymentData.getShowCurrencySymbol() + couponDiscountText + " off");
                                            couponDetailText2.setText(paymentData.getShowCurrencySymbol() + couponDiscountText + " off");
                                            Logger.log("couponOffAmount",couponDiscountText);
                                            tvCouponDiscount.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(total)));
                                            // The clamped remainder is what the dialog labels as
                                            // the money part of the total savings.
                                            tvSavings.setText(String.format("Total Savings with this coupon\n(includes %s%s StudyHub money)", paymentData.getShowCurrencySymbol(), priceFormat.format(lastvalue)));
                                        } else {
                                            // With no remainder, the off amount is just the coupon
                                            // discount in priceFormat. For example, 250.0 shows as
                                            // "250".
                                            couponDiscountText = priceFormat.format(discount);
                                            couponDetailText.setText(paymentData.getShowCurrencySymbol() + couponDiscountText + " off");
                                            couponDetailText2.setText(paymentData.getShowCurrencySymbol() + couponDiscountText + " off");
                                            tvCouponDiscount.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(discount)));
                                        }
                                    }

                                    // The button label is built from the current text of the two
                                    // offer views at the moment the dialog is made.
                                    tvOkay.setText(offerPrefix.getText() + " " + offerSuffix.getText());
                                    tvOkay.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            analytics.logEvent("Sub_offer_applied_popup_join_click",null);
                                            // Tapping the button triggers applyMoneyCard's click
                                            // before the dialog closes.
                                            applyMoneyCard.performClick();
                                            couponDialog.dismiss();
                                        }
                                    });

                                    if (!TextUtils.isEmpty(hintText)) {
                                        tvMessage.setVisibility(View.VISIBLE);
                                        tvMessage.setText(AppUtils.fromHtml(hintText));
                                    } else {
                                        tvMessage.setVisibility(View.GONE);
                                    }
                                    // Only one coupon dialog is kept. A previous one still showing
                                    // is dismissed before the field is replaced, so repeated
                                    // applies do not stack dialogs.
                                    if (couponDialog != null && couponDialog.isShowing()) {
                                        couponDialog.dismiss();
                                        couponDialog = null;
                                    }
                                    couponDialog = new Dialog(SubscriptionPaymentActivity.this);
                                    couponDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    couponDialog.setContentView(dialog);
                                    couponDialog.setCancelable(true);
                                    if (couponDialog.getWindow() != null) {
                                        couponDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    }
                                    try {
                                        // The dialog is shown only while the activity is alive.
                                        // Showing a dialog for a finishing or destroyed activity
                                        // throws on Android, and the catch swallows any remaining
                                        // failure.
                                        if (!isFinishing() && !isDestroyed()) {
                                            analytics.logEvent("Sub_offer_applied_popup_view",null);
                                            couponDialog.show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // A rejected code that matches the saved one is cleared without
                                // any message. Any other rejected code shows the failure dialog.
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

                                    // Clears the icons on both apply texts after a rejection.
                                    applyReferralText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                                    applyReferralText2.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);


                                }

                            }

                        }catch (Exception e){
                            // Built fresh on each failure and stored in the shared alertDialog
                            // field.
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

                    @Override
                    public void failure(APIError error) {

                    }
                });

    }
}
