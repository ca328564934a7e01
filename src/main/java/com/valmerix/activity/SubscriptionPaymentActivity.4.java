package com.valmerix.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.c_2;
import androidx.core.widget.NestedScrollView;
import com.valmerix.datamodels.Course;
import com.valmerix.datamodels.Slider;
import com.valmerix.datamodels.StatusMessage;
import com.valmerix.datamodels.SubscriptionPaymentData;
import com.valmerix.datamodels.UserData;
import com.valmerix.dialog.DialogHelper;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.service.MyNotificationPublisher;
import com.valmerix.util.AppUtils;
import com.valmerix.util.UserSession;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@SuppressLint({"DefaultLocale", "ApplySharedPref"})
public class SubscriptionPaymentActivity extends AppCompatActivity implements View.OnClickListener {
    private ArrayList<Slider> sliderList;
    private ArrayList<Course> courseList;
    private TextView yearlyPriceView;
    private TextView monthlyPrice;
    private TextView monthlyPriceSummary;
    String apiKey, monthlyEndDate;
    private TextView biYearlyPrice;
    private TextView biYearlyPriceAlt;
    private TextView annualPriceText2;
    private NestedScrollView scrollView;
    private LinearLayout monthlyCard;
    private LinearLayout monthlyLayout2;
    private LinearLayout annualLayout;
    private LinearLayout annualLayout2;
    private LinearLayout biYearlyCardAlt;
    private LinearLayout biYearlyPlanBadge;
    private TextView appliedStatusLabel;
    private TextView appliedLabelBottom;
    private TextView appliedPriceLabel;
    private WebView webView;
    c_2 alertDialog;
    c_2 dialogB;
    final String[] reasonHints = new String[]{
            "What else do you need?",
            "What amount are you able to afford?",
            "Prices might rise soon! Any idea by when will you buy?",
            "",
            "Please specify your reason so that we can help you serve better\u2026"
    };
    UserSession userSession;
    // This field is static, so its value outlives any single instance of the activity.
    private static long lastBackPressTime;
    // Holds the saving for whichever plan was selected when emoney was last applied. The other
    // three discount fields each hold their own plan's saving.
    double emoneyDiscount = 0.0;
    double biYearlyDiscount = 0.0;
    double yearlyDiscount = 0.0;
    double monthlyDiscount = 0.0;
    private SharedPreferences preferences;
    private boolean isCouponApplied = false;
    private boolean couponPending = false;
    private boolean darkModeFlag;
    private boolean isLoadingFlag;
    private boolean isPlanOptionC;
    private SubscriptionPaymentData paymentData;
    private boolean emoneyApplied;
    private boolean isOfferShown;
    private String couponMessage;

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
                        // An empty message returns early so a coupon code already saved is not
                        // overwritten with a blank one.
                        if (TextUtils.isEmpty(data.getMessage())) return;
                        UserData userData = userSession.getUserData();
                        if (userData != null) {
                            userData.setCouponCode(data.getMessage());
                            userSession.saveUserData(userData);
                        }
                    }

                    // If the request fails, the stored user data stays as it was.
                    @Override
                    public void failure(APIError error) {
                        // no-op
                    }
                });
    }

    private void trackPageEvent(String actionText, String actionType) {
        // Locale.US keeps the month digits and the AM/PM marker in English on any device. The
        // format is 12-hour, so the marker is needed to tell morning from evening. The time comes
        // from the static lastBackPressTime, which is shared by every instance of this activity.
        String timestamp = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US)
                .format(new Date(lastBackPressTime));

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
                // Both dialogs close whatever status comes back, so the user is never left on a
                // submitted form.
                if (alertDialog != null) alertDialog.dismiss();
                if (dialogB != null) dialogB.dismiss();

                // couponPending becomes true only on status 200. Any other status, or a failed
                // request, sets it back to false.
                if (data.getStatus() == 200) {
                    couponPending = true;

                    // isCallAlreadyMade only picks which confirmation text is shown. The request
                    // itself is the same either way.
                    String message = isCallAlreadyMade
                            ? "We have received your request and we will be sending you an update on your registered mobile number shortly"
                            : "We will contact you as soon as possible";

                    DialogHelper.getInstance(SubscriptionPaymentActivity.this).showAlertDialog("Issue Submitted", message,
                            SubscriptionPaymentActivity.this.getString(com.valmerix.class6.R.string.okay_got_it), false,
                            new DialogHelper.DialogActionListener() {
                                @Override
                                public void onButtonClick() {
                                }
                            });
                } else {
                    couponPending = false;
                }
            }

            @Override
            public void failure(APIError error) {
                couponPending = false;
            }
        });
    }


    private void cancelScheduledNotifications() {
        // An alarm is cancelled only if its PendingIntent matches this one in request code and
        // Intent, and extras are ignored in that match. This cancels only alarms set with codes
        // 373 to 377 that target MyNotificationPublisher.
        Intent intent = new Intent(this, MyNotificationPublisher.class);

        int[] requestCodes = {373, 374, 375, 376, 377};
        PendingIntent[] pendingIntents = new PendingIntent[requestCodes.length];
        for (int i = 0; i < requestCodes.length; i++) {
            pendingIntents[i] = PendingIntent.getBroadcast(
                    this, requestCodes[i], intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // If there is no alarm service, nothing is cancelled, and no error is raised.
        if (alarmManager != null) {
            for (PendingIntent pi : pendingIntents) {
                alarmManager.cancel(pi);
            }
        }
    }

    private void cancelReminderNotification() {
        // This uses request code 1140, kept separate from the 373 to 377 range, so cancelling the
        // reminder leaves those alarms scheduled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1140, new Intent(this, MyNotificationPublisher.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager2 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager2 != null) {
            alarmManager2.cancel(pendingIntent);
        }

    }

    // Applies Learnly Money to each plan price. The applied labels and emoneyApplied are set
    // before the coupon check, so with a coupon active the labels still read "applied" but no plan
    // price changes. Nothing happens unless the total balance is numeric, non-empty and not the
    // literal "0".
    private void applyEmoney(boolean isChecked) {
        if (paymentData != null &&
                !TextUtils.isEmpty(paymentData.getTotalEmoney()) &&
                !paymentData.getTotalEmoney().equalsIgnoreCase("0") &&
                AppUtils.isNumeric(paymentData.getTotalEmoney())) {

            appliedStatusLabel.setText(com.valmerix.class6.R.string.applied);
            appliedLabelBottom.setText(com.valmerix.class6.R.string.applied);
            emoneyApplied = true;

            if (isCouponApplied) return;

            // Bi-Yearly
            if (paymentData.getBiYearlySubscriptionAmount() != 0.0 &&
                    !TextUtils.isEmpty(paymentData.getFinalBiYearlyPriceAfterUseEmoney()) &&
                    !paymentData.getFinalBiYearlyPriceAfterUseEmoney().equalsIgnoreCase("0") &&
                    AppUtils.isNumeric(paymentData.getFinalBiYearlyPriceAfterUseEmoney())) {

                // The discount is the stored amount minus the emoney price, and the amount is then
                // overwritten. Example: amount 1200 and final "1000" give a discount of 200 and a
                // new amount of 1000. A second call finds the amount already 1000 and gives a
                // discount of 0.
                biYearlyDiscount = paymentData.getBiYearlySubscriptionAmount() - Double.parseDouble(paymentData.getFinalBiYearlyPriceAfterUseEmoney());
                paymentData.setBiYearlySubscriptionAmount(Double.parseDouble(paymentData.getFinalBiYearlyPriceAfterUseEmoney()));

                biYearlyCardAlt.setVisibility(View.VISIBLE);
                biYearlyPlanBadge.setVisibility(View.VISIBLE);

                biYearlyPrice.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), paymentData.getFinalBiYearlyPriceAfterUseEmoney()));
                biYearlyPriceAlt.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), paymentData.getFinalBiYearlyPriceAfterUseEmoney()));
            } else {
                // Both bi-yearly views are hidden when there is no bi-yearly amount or no usable
                // emoney price.
                biYearlyCardAlt.setVisibility(View.GONE);
                biYearlyPlanBadge.setVisibility(View.GONE);
            }

            // Yearly
            if (!TextUtils.isEmpty(paymentData.getFinalYearlyPriceAfterUseEmoney()) &&
                    !paymentData.getFinalYearlyPriceAfterUseEmoney().equalsIgnoreCase("0") &&
                    AppUtils.isNumeric(paymentData.getFinalYearlyPriceAfterUseEmoney())) {

                yearlyDiscount = paymentData.getOneYearAmount() - Double.parseDouble(paymentData.getFinalYearlyPriceAfterUseEmoney());
                paymentData.setOneYearAmount(Double.parseDouble(paymentData.getFinalYearlyPriceAfterUseEmoney()));

                yearlyPriceView.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), paymentData.getFinalYearlyPriceAfterUseEmoney()));
                annualPriceText2.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), paymentData.getFinalYearlyPriceAfterUseEmoney()));
            }

            // Monthly
            if (!TextUtils.isEmpty(paymentData.getFinalMonthlyPriceAfterUseEmoney()) &&
                    !paymentData.getFinalMonthlyPriceAfterUseEmoney().equalsIgnoreCase("0") &&
                    AppUtils.isNumeric(paymentData.getFinalMonthlyPriceAfterUseEmoney())) {

                monthlyDiscount = paymentData.getOneMonthAmount() - Double.parseDouble(paymentData.getFinalMonthlyPriceAfterUseEmoney());
                paymentData.setOneMonthAmount(Double.parseDouble(paymentData.getFinalMonthlyPriceAfterUseEmoney()));

                monthlyPrice.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), paymentData.getFinalMonthlyPriceAfterUseEmoney()));
                monthlyPriceSummary.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), paymentData.getFinalMonthlyPriceAfterUseEmoney()));
            }

            // Re-select the currently selected plan so it picks up the new price
            if (monthlyCard.isSelected() || monthlyLayout2.isSelected()) {
                monthlyCard.performClick();
                monthlyLayout2.performClick();
                emoneyDiscount = monthlyDiscount;
            } else if (annualLayout.isSelected() || annualLayout2.isSelected()) {
                annualLayout.performClick();
                annualLayout2.performClick();
                emoneyDiscount = yearlyDiscount;
            } else if (biYearlyCardAlt.isSelected() || biYearlyPlanBadge.isSelected()) {
                biYearlyCardAlt.performClick();
                biYearlyPlanBadge.performClick();
                emoneyDiscount = biYearlyDiscount;
            }

            // A checked call shows the savings only when they are positive. An unchecked call
            // always shows the toast, even with zero savings.
            if (isChecked) {
                if (emoneyDiscount > 0) showCouponApplied(emoneyDiscount);
            } else {
                Toast.makeText(this, "Learnly Money applied!", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Concatenating with "" turns a null text into the string "null" instead of throwing.
        clipboard.setPrimaryClip(ClipData.newPlainText("message", "" + text));
        Toast.makeText(this, "Copied " + text, Toast.LENGTH_SHORT).show();
    }

}
