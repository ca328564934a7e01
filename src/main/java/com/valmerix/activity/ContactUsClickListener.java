/*
 * Handles the confirm tap in a contact dialog on the subscription payment screen. The index in
 * selectedOption[0] picks one of five actions, and the choice is then logged as an analytics
 * event. Options 0 and 1 reshape the same dialog in place, showing message entry or bank details.
 * They rebind its buttons to follow-up listeners, which reach the shared views through this
 * object. Option 2 opens a web page, 3 submits a payment problem and 4 shows a call dialog.
 */
package com.valmerix.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmerix.class6.R;

class ContactUsClickListener implements View.OnClickListener {
    final SubscriptionPaymentActivity activity;
    /**
     * A one-element array, so the list selection code can change the chosen index after this
     * listener is built. It is read only at click time.
     */
    final int[] selectedOption;
    final ListView optionsList;
    final EditText messageInput;
    final TextView sendButton;
    final TextView subtitleText;
    final TextView titleText;
    final TextView actionButton;
    /**
     * Chooses the first argument of submitPaymentProblem in option 3: true sends 1 and false sends
     * 2.
     */
    final boolean isPrimary;
    final LinearLayout bankDetailsLayout;
    final TextView actionLink;
    final String[] optionLabels;

    ContactUsClickListener(final SubscriptionPaymentActivity activity, final int[] selectedOption, final ListView optionsList, final EditText messageInput, final TextView sendButton, final TextView subtitleText, final TextView titleText, final TextView actionButton, final boolean isPrimary, final LinearLayout bankDetailsLayout, final TextView actionLink, final String[] optionLabels) {
        this.activity = activity;
        this.selectedOption = selectedOption;
        this.optionsList = optionsList;
        this.messageInput = messageInput;
        this.sendButton = sendButton;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
        this.actionButton = actionButton;
        this.isPrimary = isPrimary;
        this.bankDetailsLayout = bankDetailsLayout;
        this.actionLink = actionLink;
        this.optionLabels = optionLabels;
    }

    @Override
    public void onClick(View view) {
        // An index outside 0 to 4 matches no case but still reaches the logging below, where it
        // must still be a valid index into optionLabels.
        switch (this.selectedOption[0]) {
            case 0:
                this.optionsList.setVisibility(View.GONE);
                this.messageInput.setVisibility(View.VISIBLE);
                this.sendButton.setVisibility(View.VISIBLE);
                this.subtitleText.setVisibility(View.GONE);
                this.titleText.setText("How can we help you?");
                // From here on, actionButton sends the typed message instead of confirming the
                // chosen option.
                this.actionButton.setOnClickListener(new SendMessageClickListener(this));
                break;
            case 1:
                this.optionsList.setVisibility(View.GONE);
                this.titleText.setText(R.string.bank_details);
                this.subtitleText.setVisibility(View.GONE);
                this.bankDetailsLayout.setVisibility(View.VISIBLE);
                this.actionLink.setVisibility(View.VISIBLE);
                this.actionLink.setOnClickListener(new BankDetailsLinkClickListener(this));
                this.actionButton.setText(R.string.okay_got_it);
                // The bank details view only needs acknowledging, so actionButton becomes a plain
                // close button.
                this.actionButton.setOnClickListener(new OkGotItClickListener(this));
                break;
            case 2:
                Intent intent = new Intent("android.intent.action.VIEW");
                PackageManager packageManager = this.activity.getPackageManager();
                intent.setData(Uri.parse("https://www.amazon.in/ValmeRix-Infinity-Solutions/dp/B07JJCMTHC"));
                // resolveActivity returns null when no installed app handles the VIEW intent.
                // Starting the intent anyway would throw, so a toast is shown instead.
                if (intent.resolveActivity(packageManager) == null) {
                    Toast.makeText(this.activity, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                    break;
                }
                this.activity.startActivity(intent);
                break;
            case 3:
                // The label at index 3 goes in as the problem text, with 1 as the second argument
                // and true as the last.
                this.activity.submitPaymentProblem(this.isPrimary ? 1 : 2, 1, this.optionLabels[3], true);
                break;
            case 4:
                this.activity.showCallWhatsAppDialog();
                break;
        }
        Bundle bundle = new Bundle();
        // Runs after every case, including case 2 when no app could open the page, so each tap is
        // logged once with its option label.
        bundle.putString("Option", this.optionLabels[this.selectedOption[0]]);
        this.activity.analytics.logEvent("Sub_contact_us_popup_click", bundle);
    }
}
