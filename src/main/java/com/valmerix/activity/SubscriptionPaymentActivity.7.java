package com.valmerix.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.valmerix.adapter.NeedHelpOptionsAdapter;
import com.valmerix.adapter.ReferralRewardsAdapter;
import com.valmerix.class6.R;
import com.valmerix.datamodels.Reason;
import com.valmerix.datamodels.StatusMessage;
import com.valmerix.datamodels.SubscriptionPaymentData;
import com.valmerix.datamodels.UserData;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.service.FailureStatusReceiver;
import com.valmerix.service.MyNotificationPublisher;
import com.valmerix.util.AppUtils;
import com.valmerix.util.Logger;
import com.valmerix.util.UserSession;
import com.facebook.appevents.AppEventsLogger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Shows the subscription offer and sends the user to payment options. It handles the payment
 * result, schedules reminder and failure alarms, and asks for feedback when the user leaves.
 */
@SuppressLint({"DefaultLocale", "ApplySharedPref"})
public class SubscriptionPaymentActivity extends AppCompatActivity implements View.OnClickListener {

    // Each position here matches the same position in reasonHints. Position 3 has an empty hint
    // because onBackPressed sends it to applyMoneyCard instead of showAnswerDialog.
    final String[] reasonOptions = {"I want something else", "I am not able to afford this", "I will buy later", "Show me the payment options",
            "Other Reasons"};

    final String[] reasonHints = {"What else do you need?", "What amount are you able to afford?", "Prices might rise soon! Any idea by when will you buy?", "", "Please specify your reason so that we can help you serve better…"};
    String monthlyEndDate, yearlyEndDate, apiKey;
    private Handler handler;
    double amountA = 0;
    double amountC = 0;
    private String couponMessage = "";
    private TextView cancelButton;
    private LinearLayout biYearlyCardAlt;
    private RecyclerView referralList;
    private WebView webView;
    private TextView failureStatementText, cardTitle, amountText, referralMessageText, offerPrefix, offerSuffix;
    private String transactionId;
    private String categoryId;
    private String categoryName;
    private String courseId;
    private boolean backPressHandled, alreadySubscribed;
    private String loader;
    private TextView headerText;
    private View failureLayout;
    private TextView discountText;
    private TextView discountLabel;
    private Button primaryButton;
    private Button secondaryButton;
    private String inviteCode;
    private Dialog couponDialog;
    private double finalAmount = 0;
    private SharedPreferences preferences;
    private int giftPlanType = -1;
    private double actualAmount;
    private DecimalFormat priceFormat = new DecimalFormat("#.#");
    private View infinityView;
    private AppEventsLogger appEventsLogger;
    private boolean couponPending = false;

    AlertDialog alertDialog, dialogB;
    String selectedReason = "";
    private String feedbackText;
    private SubscriptionPaymentData paymentData;
    private CardView applyMoneyCard;
    UserSession userSession;
    int infinityProblemDialogShown;

    // Asks the user to pick a purchase or payment problem. The option list depends on whether this
    // is about Infinity or about payment options.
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
        final ListView rvOptions = view.findViewById(R.id.lvOptions);
        tvSubHeader.setText("Please select a problem:");
        final String[] reasonOptions;
        if (isInfinity) {
            tvHeader.setText("Not able to Purchase Infinity");
            reasonOptions = getResources().getStringArray(R.array.infinity_problems);
        } else {
            tvHeader.setText("Facing problem with Payment Options");
            reasonOptions = getResources().getStringArray(R.array.payment_option_problems);
        }
        // This is a one-element array so the anonymous listener can write the selection. It stays
        // 0 until a row is tapped.
        final int[] selectedOption = new int[1];
        final NeedHelpOptionsAdapter adapter = new NeedHelpOptionsAdapter(this, new ArrayList<>(Arrays.asList(reasonOptions)), true);
        rvOptions.setAdapter(adapter);
        rvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedOption[0] = position;
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                tvSubmit.setVisibility(View.VISIBLE);
                // These positions follow the order of the chosen string array. Position 1 offers
                // bank details and 2 offers COD with the extra-charges note. Positions above 4
                // keep the previous button text.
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
        // The listener receives this method's local reasonOptions, not the field of the same name.
        tvSubmit.setOnClickListener(new ContactUsClickListener(SubscriptionPaymentActivity.this, selectedOption, rvOptions, etComment, tvCheckFaq, tvSubHeader, tvHeader, tvSubmit, isInfinity, bankLayout, tvCallWhatsApp, reasonOptions));
        tvCheckFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogB.dismiss();
                showFaqDialog();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(true);
        dialogB = builder.create();
        // Cancelling the dialog acts like the cancel button; onBackPressed does the same when this
        // dialog is open.
        dialogB.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelButton.performClick();
            }
        });
        try {
            // The dialog is shown only while the activity is alive, since showing a window for a
            // finishing activity fails.
            if (!isFinishing() && !isDestroyed())
                dialogB.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Starts the payment screen with the plan, amounts and gift details, then sets a reminder
    // notification.
    private void openPaymentOptions(String giftName, String giftEmail, String giftPhn) {
        Intent intent = new Intent(this, PaymentOptionActivity.class);
        intent.putExtra("catId", categoryId);
        intent.putExtra("catName", categoryName);
        intent.putExtra("courseId", courseId);
        intent.putExtra("purchaseType", giftPlanType);
        intent.putExtra("inviteCode", inviteCode);
        intent.putExtra("finalAmount", finalAmount);
        intent.putExtra("actualAmount", actualAmount);

        intent.putExtra("GiftEmail", giftEmail);
        intent.putExtra("GiftName", giftName);
        intent.putExtra("GiftPhn", giftPhn);
        Logger.log("purchaseType>", "" + giftPlanType);
        // Plan type 1 sends the monthly end date and 2 the yearly one. Any other value, including
        // the default -1, sends apiKey as "subscriptionValidDate".
        if (giftPlanType == 1) {
            intent.putExtra("subscriptionValidDate", monthlyEndDate);
            Logger.log("EndDate>", "" + monthlyEndDate);
        } else if (giftPlanType == 2) {
            intent.putExtra("subscriptionValidDate", yearlyEndDate);
            Logger.log("EndDate>", "" + yearlyEndDate);
        } else {
            intent.putExtra("subscriptionValidDate", apiKey);
            Logger.log("EndDate>", "" + apiKey);
        }
        // Request code 100 is handled in onActivityResult, which reads "txnId" from the result.
        startActivityForResult(intent, 100);
        // Remind the user to complete the purchase in 15 minutes
        try {
            Calendar mCalendar = Calendar.getInstance();
            // 15 * 60 * 1000 = 900,000 ms, fifteen minutes from now.
            mCalendar.setTimeInMillis(System.currentTimeMillis() + 15 * 60 * 1000);

            // This is the screen the notification reopens when tapped; it is passed to the
            // publisher as the "intent" extra.
            Intent intentNotification = new Intent(SubscriptionPaymentActivity.this, SubscriptionPaymentActivity.class);
            Intent notificationIntent = new Intent(SubscriptionPaymentActivity.this, MyNotificationPublisher.class);
            notificationIntent.putExtra("catId", categoryId);
            notificationIntent.putExtra("catName", categoryName);
            notificationIntent.putExtra("intent", intentNotification);
            notificationIntent.putExtra("title", "Smarter Learning = Smarter You \uD83D\uDE0E");
            notificationIntent.putExtra("text", "Don't let the offer go. Tap to complete your purchase now.");
            notificationIntent.putExtra("icon", R.mipmap.notification_large);
            notificationIntent.putExtra(MyNotificationPublisher.NOTIFICATION_ID, 1140);
            // The request code 1140 is fixed, so each call updates the same PendingIntent's
            // extras. The cancel-then-set below keeps only one reminder pending.
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(SubscriptionPaymentActivity.this, 1140, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (manager != null) {
                manager.cancel(pendingIntent);
                manager.set(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), pendingIntent);
            }
        } catch (Exception e) {
        }
    }

    // Tells the server the order was not completed. The response is ignored on both success and
    // failure.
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


    private void broadcastContentPurchased() {
        // Receivers must register for the action "content_purchased" on LocalBroadcastManager to
        // get this.
        Intent intent = new Intent("content_purchased");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // Fires FailureStatusReceiver one hour after a failed payment
    private void scheduleFailureAlarm() {
        Calendar mCalendar = Calendar.getInstance();
        // 60 * 60 * 1000 = 3,600,000 ms, one hour from now.
        mCalendar.setTimeInMillis(System.currentTimeMillis() + 60 * 60 * 1000);

        // The fixed request code -273 with FLAG_UPDATE_CURRENT makes repeated failures reuse one
        // PendingIntent. Cancelling and setting again keeps a single alarm pending, one hour after
        // the latest failure.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(this, -273, new Intent(this, FailureStatusReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            manager.cancel(pendingIntent);
            manager.set(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), pendingIntent);
        }
    }

    private void showReferralDetails(SubscriptionPaymentData data) {
        referralMessageText.setText(AppUtils.fromHtml("Share your invite code <b>" + data.getReferralCode() + "</b><br>Earn " + "Rs " + data.getInviteAmount() + " for every friend you invite"));
        String[] strings = getResources().getStringArray(R.array.referral_string);
        TypedArray typedArray = getResources().obtainTypedArray(R.array.referral_icons);
        int[] icons = new int[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            icons[i] = typedArray.getResourceId(i, 0);
        }
        ArrayList<Reason> reasons = new ArrayList<>();
        // Every "20" in these two entries becomes the invite amount, so any other "20" in the text
        // changes too. The string array needs at least three entries.
        strings[1] = strings[1].replace("20", data.getInviteAmount());
        strings[2] = strings[2].replace("20", data.getInviteAmount());
        // referral_icons must have at least as many entries as referral_string, or icons[i] goes
        // out of bounds.
        for (int i = 0; i < strings.length; i++) {
            reasons.add(new Reason(icons[i], strings[i]));
        }
        // A TypedArray must be recycled once its values have been read.
        typedArray.recycle();
        referralList.setLayoutManager(new LinearLayoutManager(this));
        referralList.setAdapter(new ReferralRewardsAdapter(this, reasons));
    }


    private void sharePaymentLink(String link) {
        String url = "Payment Link: " + link;
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(sharingIntent, "Payment Link"));
    }

    // Shows how much Learnly Money was applied; OK confirms by clicking the money card.
    private void showCouponApplied(double appliedAmount) {

        View view = View.inflate(this, R.layout.dialog_coupon_applied, null);
        TextView tvCouponName = view.findViewById(R.id.tvCouponName);
        TextView tvCouponDiscount = view.findViewById(R.id.tvCouponDiscount);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        TextView tvSavings = view.findViewById(R.id.tvSavings);
        TextView tvOkay = view.findViewById(R.id.tvOkay);


        tvMessage.setVisibility(View.GONE);
        tvCouponName.setText("Learnly Money applied!");
        // With "#.#", 49.0 shows as "49" and 12.75 as "12.8".
        tvCouponDiscount.setText(String.format("%s%s", paymentData.getShowCurrencySymbol(), priceFormat.format(appliedAmount)));
        tvSavings.setText("Saved by applying Learnly Money");
        tvOkay.setText(offerPrefix.getText() + " " + offerSuffix.getText());
        tvOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK button applies the money card before closing the dialog.
                applyMoneyCard.performClick();
                couponDialog.dismiss();
            }
        });
        // An earlier coupon dialog is closed before the field is replaced, so it is not left
        // showing with no reference.
        if (null != couponDialog && couponDialog.isShowing()) {
            couponDialog.dismiss();
            couponDialog = null;
        }
        couponDialog = new Dialog(this);
        couponDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        couponDialog.setContentView(view);
        couponDialog.setCancelable(true);
        if (null != couponDialog && null != couponDialog.getWindow())
            couponDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        try {
            if (!isFinishing() && !isDestroyed())
                couponDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Asks for free-text feedback on the reason at this position, using its hint as the message.
    private void showAnswerDialog(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_answer, null);
        EditText etUserInput = view.findViewById(R.id.etUserInput);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_valmerix_50dp);
        builder.setTitle(R.string.valmerix);
        builder.setCancelable(false);
        builder.setMessage(reasonHints[position]);
        builder.setView(view);
        // No click listener is set here; FeedbackDialogShowListener receives the input field and
        // the reason position when the dialog is shown.
        builder.setPositiveButton(R.string.submit, null);
        builder.setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Skip closes the whole screen as well as the dialog.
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


    private void pauseWebView() {
        try {
            // WebView.onPause is called through reflection. Any failure is only logged.
            WebView.class.getMethod("onPause").invoke(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns the assets of the current Resources instead of the base context's.
    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 100 is the result of PaymentOptionActivity. 555 reopens the payment options with empty
        // gift details when it returns OK.
        if (requestCode == 100) {
            // Without extras, transactionId keeps its earlier value, which may be null.
            if (data != null && data.getExtras() != null)
                transactionId = data.getExtras().getString("txnId", "");
            String txnMessage;
            // Fallback number, used when paymentData is absent or has no contact number.
            String contactNumber = "9000000000";
            if (paymentData != null && !TextUtils.isEmpty(paymentData.getContactNumber())) {
                contactNumber = paymentData.getContactNumber();
            }
            // Result 3 (failed) and 0 (cancelled) show the same failure screen and differ only in
            // the message sent to the server. Any other code leaves the screen unchanged.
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
                cardTitle.setText(String.format("Transaction Id: %s", transactionId));
                // finalAmount is a double formatted with %s, so 499 shows as "499.0".
                amountText.setText(String.format("Amount: %s%s", paymentData.getShowCurrencySymbol(), finalAmount));
                failureStatementText.setText(AppUtils.fromHtml(getString(R.string.failure_statement, contactNumber)));
                failureLayout.setVisibility(View.VISIBLE);
                offerPrefix.setVisibility(View.GONE);
                reportPaymentCancelled(txnMessage);
                // This flag is saved so the state survives after the activity closes.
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
                cardTitle.setText(String.format("Transaction Id: %s", transactionId));
                amountText.setText(String.format("Amount: %s%s", paymentData.getShowCurrencySymbol(), finalAmount));
                failureStatementText.setText(AppUtils.fromHtml(getString(R.string.failure_statement, contactNumber)));
                failureLayout.setVisibility(View.VISIBLE);
                offerPrefix.setVisibility(View.GONE);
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

    @Override
    public void onBackPressed() {
        // Back while the problem dialog is open follows the same path as cancelling it.
        if (dialogB != null && dialogB.isShowing()) {
            dialogB.dismiss();
            cancelButton.performClick();
        } else if (!alreadySubscribed) {
            // The count is read before this press is added, so the prompt appears when the stored
            // count is 5, 10, 15 and so on: the 6th, 11th and 16th press since the count began. It
            // is kept in preferences, so it carries over between visits.
            long isPressed = preferences.getLong("infinity_back_pressed", 0);
            // Every fifth back press asks the user why they are leaving
            if (isPressed > 0 && isPressed % 5 == 0 && infinityView.getVisibility() == View.GONE && failureLayout.getVisibility() == View.GONE && !couponPending) {
                preferences.edit().putLong("infinity_back_pressed", ++isPressed).apply();
                final View view = LayoutInflater.from(this).inflate(R.layout.dialog_title, null);
                TextView tvHeader = view.findViewById(R.id.tvHeader);
                tvHeader.setText("Facing Problems in Joining Infinity?");
                TextView tvSubHeader = view.findViewById(R.id.tvSubHeader);
                tvSubHeader.setText("Please select a reason stopping you");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCustomTitle(view);
                // The dialog cannot be dismissed with back; only picking a reason closes it.
                builder.setCancelable(false);
                NeedHelpOptionsAdapter adapter = new NeedHelpOptionsAdapter(this, new ArrayList<>(Arrays.asList(reasonOptions)), true);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This guard keeps the index inside both reasonOptions and reasonHints,
                        // since showAnswerDialog indexes reasonHints with it.
                        if (which > -1 && which < reasonOptions.length) {
                            alertDialog.dismiss();
                            // Option 3 ("Show me the payment options") has no hint text, so it
                            // opens the money card instead of the feedback dialog.
                            if (which == 3) {
                                applyMoneyCard.performClick();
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
                preferences.edit().putLong("infinity_back_pressed", ++isPressed).apply();
                super.onBackPressed();
            }
        } else {
            // Subscribed users leave normally, and the press count is not touched.
            super.onBackPressed();
        }
    }
}
