package com.valmerix.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.valmerix.class6.R;
import com.valmerix.databinding.GiftFormBinding;
import com.valmerix.databinding.GiftSuccessBinding;
import com.valmerix.databinding.ReasonDialogBinding;
import com.valmerix.datamodels.Slider;
import com.valmerix.datamodels.SubscriptionPaymentData;
import com.valmerix.datamodels.TransactionStatusModel;
import com.valmerix.util.DimenUtil;
import com.valmerix.util.Logger;
import com.valmerix.util.NonScrollExpandableListView;
import com.valmerix.util.UserSession;
import java.util.ArrayList;
import java.util.Arrays;

@SuppressLint({"DefaultLocale", "ApplySharedPref"})
public class SubscriptionPaymentActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView titleText, cancelButton, timerText;
    private TextView whatsAppText, callButton;
    private WebView webView;
    private NonScrollExpandableListView faqList;
    AlertDialog dialogB;
    private ArrayList<String> displayedQuestions;
    private Handler handler;

    private RelativeLayout offerBanner;
    private LinearLayout biYearlyCardAlt;

    private boolean backPressHandled = false;
    private boolean isLoadingFlag = false;
    private ArrayList<Slider> sliderList;
    private FaqExpandableAdapter faqAdapter;
    private SubscriptionPaymentData paymentData;
    private boolean darkModeFlag;

    // reasonHints is parallel to this array by index. The fourth option has an empty hint.
    final String[] reasonOptions = new String[]{
            "I want something else",
            "I am not able to afford this",
            "I will buy later",
            "Show me the payment options",
            "Other Reasons"
    };
    final String[] reasonHints = new String[]{
            "What else do you need?",
            "What amount are you able to afford?",
            "Prices might rise soon! Any idea by when will you buy?",
            "",
            "Please specify your reason so that we can help you serve better…"
    };
    double amountA = 0.0, annualPrice = 0.0, amountB = 0.0, amountC = 0.0;

    String selectedReason = "";
    String monthlyEndDate;
    //Gift
    private int giftPlanType = -1;
    String apiKey, giftMessage;
    private String feedbackText = "";
    UserSession userSession;


    // The parameter hides the field of the same name. Copy and share use the text as currently
    // shown in messageText.
    private void showReasonDialog(String selectedReason) {
        final Dialog dialog = new Dialog(this);
        final ReasonDialogBinding binding = ReasonDialogBinding.inflate(getLayoutInflater());

        dialog.setCancelable(true);
        dialog.setContentView(binding.getRoot());

        binding.messageText.setText(selectedReason);

        binding.copyButton.setOnClickListener(v -> {
            copyToClipboard(binding.messageText.getText().toString());
            dialog.dismiss();
        });

        binding.shareButton.setOnClickListener(v -> {
            sharePaymentLink(binding.messageText.getText().toString());
            dialog.dismiss();
        });

        binding.closeButton.setOnClickListener(v -> dialog.dismiss());

        // A transparent window background lets the layout's own background and shape show instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    final void showCallWhatsAppDialog() {
        // dialogB is shared with the FAQ dialog. Any dialog still showing is closed with dismiss()
        // before the field is overwritten, so its cancel handler does not run.
        if (dialogB != null && dialogB.isShowing()) {
            dialogB.dismiss();
        }

        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.dialog_call_whatsapp, null);
        LinearLayout llTitle = view.findViewById(R.id.llTitle);

        // 15dp padding on start, top and end, with none at the bottom.
        int margin = DimenUtil.dpToPx(15);
        llTitle.setPaddingRelative(margin, margin, margin, 0);

        TextView callBtn = view.findViewById(R.id.tvCall2);
        TextView whatsAppBtn = view.findViewById(R.id.tvWhatsApp2);

        callBtn.setOnClickListener(v -> {
            // The dialog is closed before the click is forwarded to the activity's own call
            // button, so that button's handler runs unchanged.
            dialogB.dismiss();
            callButton.performClick();
        });

        whatsAppBtn.setOnClickListener(v -> {
            dialogB.dismiss();
            whatsAppText.performClick();
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(true);

        dialogB = builder.create();

        // Only a real cancel (back press or outside tap) runs this. The call and WhatsApp buttons
        // use dismiss(), which does not fire the cancel listener, so they never trigger
        // cancelButton.
        dialogB.setOnCancelListener(dialog -> cancelButton.performClick());

        try {
            // Showing a dialog on a finishing or destroyed activity fails, so it is skipped. Any
            // other failure from show() is printed and the dialog is left unshown.
            if (!isFinishing() && !isDestroyed()) {
                dialogB.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
            // When the category name is "0" the third FAQ pair is dropped; otherwise every "NEET"
            // in each question and answer becomes the category name. Both string arrays must keep
            // the same order and hold at least three entries.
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
            // This extra entry is added only when getWhatYouGet() has items, and it is added after
            // the "NEET" substitution, so its text is never altered. Its answer is built as HTML
            // list markup, one <li> per item.
            displayedQuestions.add(String.format("What all is included for %s under ValmeRix Infinity?", paymentData.getCatName()));
            StringBuilder answer = new StringBuilder();
            answer.append("<ul>");
            for (String getItem : paymentData.getWhatYouGet()) {
                answer.append("<li>&nbsp;").append(getItem).append("\n\n</li>");
            }
            finalAnswers.add(answer.toString());
        }

        // Unfiltered copies, used to restore the lists after a search
        ArrayList<String> originalQuestions = new ArrayList<>(displayedQuestions);
        ArrayList<String> originalAnswers = new ArrayList<>(finalAnswers);


        // The search and reset handlers below clear and refill these same list objects in place,
        // then notify the adapter. Assigning new lists instead would leave the adapter showing the
        // old ones.
        faqAdapter = new FaqExpandableAdapter(displayedQuestions, finalAnswers, true);
        elv.setAdapter(faqAdapter);
        faqAdapter.setItemCount(displayedQuestions.size());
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
                String searchText = s.toString().trim();

                if (!TextUtils.isEmpty(searchText)) {
                    displayedQuestions.clear();
                    finalAnswers.clear();

                    // Index i pairs a question with its answer, so originalQuestions and
                    // originalAnswers must stay the same length and in the same order.
                    for (int i = 0; i < originalQuestions.size(); i++) {
                        String question = originalQuestions.get(i);
                        // Case-insensitive substring match on the trimmed query. An empty or blank
                        // query goes to the else branch and restores the full list.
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

        tvAskDiffQ.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View view) {
                elv.setVisibility(View.GONE);
                etSearch.setVisibility(View.GONE);
                tvAskDiffQ.setVisibility(View.GONE);
                llDifferentQuestion.setVisibility(View.VISIBLE);

                // Clearing the search box also fires afterTextChanged, which restores the lists.
                // The explicit restore below gives the same result.
                etSearch.setText("");
                displayedQuestions.clear();
                displayedQuestions.addAll(originalQuestions);
                finalAnswers.clear();
                finalAnswers.addAll(originalAnswers);
                faqAdapter.notifyDataSetChanged();
            }
        });

        tvSubmitProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(etComment.getText().toString().trim()))
                    submitPaymentProblem(4, 0, etComment.getText().toString().trim(), false);
                else
                    Toast.makeText(SubscriptionPaymentActivity.this, "Please explain your problem", Toast.LENGTH_LONG).show();
            }
        });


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

        dialogB = builder.create();

        // As in showCallWhatsAppDialog, cancelling the FAQ dialog is treated as pressing the
        // activity's cancel button.
        dialogB.setOnCancelListener(dialog -> cancelButton.performClick());

        try {
            if (!isFinishing() && !isDestroyed()) {
                dialogB.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showGiftDetailsDialog() {
        final Dialog dialog = new Dialog(this);
        final GiftFormBinding binding = GiftFormBinding.inflate(getLayoutInflater());
        dialog.setCancelable(true);
        dialog.setContentView(binding.getRoot());

        binding.submitButton.setOnClickListener(v -> {
            // Fields are checked in order name, email, phone, and only the first empty one is
            // reported. Only emptiness is checked, so whitespace counts as filled and no format is
            // checked.
            if (binding.nameInput.getText().toString().isEmpty())
                Toast.makeText(this, "Please enter name", Toast.LENGTH_SHORT).show();
            else if (binding.emailInput.getText().toString().isEmpty())
                Toast.makeText(this, "Please enter email", Toast.LENGTH_SHORT).show();
            else if (binding.phoneInput.getText().toString().isEmpty())
                Toast.makeText(this, "Please enter contact number", Toast.LENGTH_SHORT).show();
            else {
                // The form is dismissed before payment options open, so it does not stay under
                // them.
                dialog.dismiss();
                openPaymentOptions(binding.nameInput.getText().toString(), binding.emailInput.getText().toString(), binding.phoneInput.getText().toString());
            }
        });

        // Transparent window background, as in showReasonDialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    private void showGiftSuccessDialog(TransactionStatusModel details) {

        // Logs the recipient's name, email, phone and gift code together with the amount.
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

        // Plan types 1, 2 and 3 give validity texts of 1 Month, 1 Year and 2 Years. Any other
        // value, including the initial -1, leaves message empty, so both share buttons send empty
        // text.
        if (giftPlanType == 1)
            message = String.format("I am gifting you ValmeRix Infinity for your better understanding of concepts. You can use this gift code: %s valid for 1 Month and be a part of ValmeRix Infinity.  %s", details.getGiftSubCoupon(), details.getSubscriptionPageLink());
        else if (giftPlanType == 2)
            message = String.format("I am gifting you ValmeRix Infinity for your better understanding of concepts. You can use this gift code: %s valid for 1 Year and be a part of ValmeRix Infinity.  %s", details.getGiftSubCoupon(), details.getSubscriptionPageLink());
        else if (giftPlanType == 3)
            message = String.format("I am gifting you ValmeRix Infinity for your better understanding of concepts. You can use this gift code: %s valid for 2 Years and be a part of ValmeRix Infinity.  %s", details.getGiftSubCoupon(), details.getSubscriptionPageLink());

        String shareText = message;
        binding.shareTitleText.setText(String.format("Share this code with %s ", details.getGiftSubName()));
        binding.stepOneText.setText(String.format("1. Tell %s to Login to ValmeRix with their email id  ", details.getGiftSubName()));

        String textToDisplay = String.format("2. Open the link: %s or go to subscription page on the app", details.getSubscriptionPageLink());
        SpannableString spannableString = new SpannableString(textToDisplay);

        ClickableSpan clickableSpanWhatsApp = new ClickableSpan() {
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
        // The span starts just after the first ':' and ends at the first "or". For "2. Open the
        // link: L or go…" it covers " L ", including both spaces. This needs the link itself to
        // contain no "or".
        spannableString.setSpan(clickableSpanWhatsApp, textToDisplay.indexOf(":") + 1, textToDisplay.indexOf("or"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.linkText.setText(spannableString);
        binding.linkText.setMovementMethod(LinkMovementMethod.getInstance());
        binding.linkText.setHighlightColor(Color.TRANSPARENT);

        binding.shareButton.setOnClickListener(v -> {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            // Opens the chooser only if some app handles plain-text sends; otherwise a toast is
            // shown.
            if (sendIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(sendIntent, "Share using"));
            } else {
                Toast.makeText(this, com.valmerix.class6.R.string.something_went_wrong, Toast.LENGTH_LONG).show();
            }
        });

        binding.whatsAppButton.setOnClickListener(v -> {
            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.setType("text/plain");
            // Restricting the intent to this package makes startActivity throw
            // ActivityNotFoundException when the app is absent, which the catch turns into a
            // toast.
            whatsappIntent.setPackage("com.whatsapp");
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            try {
                startActivity(whatsappIntent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
            }
        });

        binding.doneButton.setOnClickListener(v -> {
            dialog.dismiss();
            // The result is set before finish() so the calling screen receives RESULT_OK. Passing
            // 0, 0 removes the exit animation.
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(0, 0);
        });

        // Closing only dismisses the dialog. The activity stays open and no result is set.
        binding.closeButton.setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

}
