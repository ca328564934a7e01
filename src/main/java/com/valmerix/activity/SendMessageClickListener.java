/*
 * Reads the message box of ContactUsClickListener and submits its text through the activity's
 * submitPaymentProblem. The last argument is false here, while the bank-details link passes true.
 */
package com.valmerix.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

/**
 * The contact-us dialog's send button once it shows the message box: sends the typed problem
 * (step 1 is 1 for the primary flow, 2 otherwise; step 2 is 0 for a free-text message).
 */
class SendMessageClickListener implements View.OnClickListener {
    final ContactUsClickListener contactListener;

    SendMessageClickListener(final ContactUsClickListener contactListener) {
        this.contactListener = contactListener;
    }

    @Override
    public void onClick(View view) {
        String text = contactListener.messageInput.getText().toString().trim();
        // Text that is empty after trimming, such as only spaces, gets a short toast and nothing
        // is sent.
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(contactListener.activity, "Please describe your problem", Toast.LENGTH_SHORT).show();
            return;
        }
        contactListener.activity.submitPaymentProblem(contactListener.isPrimary ? 1 : 2, 0, text, false);
    }
}
