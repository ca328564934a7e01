/*
 * Wires the feedback dialog's positive button after the dialog is shown, because
 * AlertDialog.getButton returns null before then. Replacing the button's own click handler stops
 * the automatic dismiss, so the dialog stays open when validation fails.
 */
package com.valmerix.activity;

import android.content.DialogInterface;
import android.widget.EditText;

class FeedbackDialogShowListener implements DialogInterface.OnShowListener {
    final int reasonIndex;
    final SubscriptionPaymentActivity activity;
    final EditText messageInput;

    FeedbackDialogShowListener(final SubscriptionPaymentActivity activity, final EditText messageInput, final int reasonIndex) {
        this.activity = activity;
        this.messageInput = messageInput;
        this.reasonIndex = reasonIndex;
    }

    @Override
    public void onShow(final DialogInterface dialogInterface) {
        this.activity.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new FeedbackSubmitClickListener(this, dialogInterface));
    }
}
