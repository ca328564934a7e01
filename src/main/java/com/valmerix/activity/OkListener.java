/*
 * The dialog's confirm action finishes the activity held by SaveContactsResolver, so confirming
 * leaves the contacts screen.
 */
package com.valmerix.activity;

import com.valmerix.dialog.DialogHelper;

/**
 * OK on the "connected" dialog closes the contacts screen.
 */
class OkListener implements DialogHelper.DialogActionListener {
    final SaveContactsResolver resolver;

    OkListener(SaveContactsResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public void onConfirm() {
        resolver.activity.finish();
    }
}
