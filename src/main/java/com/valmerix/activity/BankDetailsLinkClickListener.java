/*
 * Turns a tap on the bank-details link into a payment-problem request. It reads the activity, the
 * flow flag and the option labels from the ContactUsClickListener it was built with.
 */
package com.valmerix.activity;

import android.view.View;

/**
 * The "send me the bank details" link of the contact-us dialog: asks the team for them as a
 * payment problem (step 2 is 1, the text is the bank-transfer option's label).
 */
class BankDetailsLinkClickListener implements View.OnClickListener {
    final ContactUsClickListener contactListener;

    BankDetailsLinkClickListener(final ContactUsClickListener contactListener) {
        this.contactListener = contactListener;
    }

    @Override
    public void onClick(View view) {
        // optionLabels must hold at least two entries, since index 1 is read, and the last
        // argument is true here while the typed-message path passes false.
        contactListener.activity.submitPaymentProblem(contactListener.isPrimary ? 1 : 2, 1,
                contactListener.optionLabels[1], true);
    }
}
