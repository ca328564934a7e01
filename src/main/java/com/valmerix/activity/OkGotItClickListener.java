/*
 * Closes the activity's support dialog when the user acknowledges the bank details shown by option
 * 1 of the contact dialog.
 */
package com.valmerix.activity;

import android.view.View;

class OkGotItClickListener implements View.OnClickListener {
    final ContactUsClickListener contactListener;

    OkGotItClickListener(final ContactUsClickListener contactListener) {
        this.contactListener = contactListener;
    }

    @Override
    public void onClick(View view) {
        this.contactListener.activity.supportDialog.dismiss();
    }
}
