/*
 * The retry dialog's positive answer resends the same contacts, page number and total page count
 * that SaveContactsResolver kept from the failed call.
 */
package com.valmerix.activity;

import com.valmerix.dialog.ConfirmDialogHelper;

/**
 * Retry on a failed contacts page sends the same page again; Cancel leaves the screen as it is.
 */
class RetryListener implements ConfirmDialogHelper.DialogCallback {
    final SaveContactsResolver resolver;

    RetryListener(SaveContactsResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public void onPositive() {
        resolver.activity.saveContacts(resolver.contacts, resolver.page, resolver.totalPages);
    }
}
