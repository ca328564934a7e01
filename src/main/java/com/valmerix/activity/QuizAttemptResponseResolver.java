/*
 * Handles the response to a quiz-attempt request from TestActivity. While the activity's shared
 * retryCount is below 2, a failure is retried on the UI thread. At 2 the count resets to 1 and a
 * retry-only dialog appears, whose retry re-sends the attempt with the saved timeTaken and
 * position. Success is only logged.
 */
package com.valmerix.activity;

import android.app.Activity;

import com.valmerix.datamodels.StatusMessage;
import com.valmerix.dialog.DialogHelper;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.util.Logger;
import com.valmerix.class6.R;

class QuizAttemptResponseResolver extends ResponseResolver<StatusMessage> {

    final long timeTaken;
    final int position;
    final TestActivity activity;
    final CommonParams requestParams;
    QuizAttemptResponseResolver(TestActivity testActivity, Activity context, String apiName, String requestInfo, CommonParams commonParams, long timeTaken, int position) {
        super(context, apiName, requestInfo);
        this.activity = testActivity;
        this.requestParams = commonParams;
        this.timeTaken = timeTaken;
        this.position = position;
    }

    @Override
    public void failure(APIError error) {
        Logger.log(TestActivity.logTag, "Failure: " + this.requestParams.toString());
        if (this.activity.retryCount < 2) {
            this.activity.runOnUiThread(new QuizAttemptRetryRunnable(this));
        } else if (this.activity.retryCount == 2) {
            this.activity.retryCount = 1;
            // Unlike the end-test prompt, this dialog has no cancel button and no loading dialog
            // is dismissed first, so retrying is the only choice offered.
            DialogHelper.getInstance(this.activity).showDialog("Error", error.getMessage(), this.activity.getString(R.string.retry), false, new QuizAttemptRetryListener(this));
        }
    }

    @Override
    public void success(StatusMessage statusMessage) {
        Logger.log(TestActivity.logTag, "Success: " + this.requestParams.toString());
    }
}
