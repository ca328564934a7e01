/*
 * Dialog callback for the end-test error prompt. Retry calls endTest again with the failed
 * request's time taken and position, shows the loading text, and then goes through the same
 * resolver path. Cancel does nothing.
 */
package com.valmerix.activity;

import com.valmerix.class6.R;
import com.valmerix.dialog.ConfirmDialogHelper.DialogCallback;
import com.valmerix.util.Logger;

class EndTestRetryListener implements DialogCallback {
    final EndTestResponseResolver resolver;

    EndTestRetryListener(final EndTestResponseResolver endTestResponseResolver) {
        this.resolver = endTestResponseResolver;
    }

    @Override
    public void onNegativeClick() {

    }

    @Override
    public void onPositiveClick() {
        Logger.log(TestActivity.logTag, "End Quiz Failure End Quiz Retry Click");
        TestActivity testActivity = this.resolver.activity;
        testActivity.endTest(this.resolver.timeTaken, this.resolver.position, testActivity.getString(R.string.loading));
    }
}
