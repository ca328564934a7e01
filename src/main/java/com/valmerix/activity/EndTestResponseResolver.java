/*
 * Receives the result of the end-test request started by TestActivity. On failure it either
 * retries on the UI thread or, once the shared retryCount reaches 2, resets it and shows a
 * retry/cancel dialog. That dialog's retry calls endTest again with the same timeTaken and
 * position. On success it closes the test screen, opens the result screen with the quiz
 * identifiers and broadcasts that a test was attempted. It may also send a level-up notification.
 */
package com.valmerix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmerix.datamodels.StatusMessage;
import com.valmerix.dialog.ConfirmDialogHelper;
import com.valmerix.loading.LoadingDialogHelper;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.util.Logger;
import com.google.gson.Gson;
import com.valmerix.class6.R;

class EndTestResponseResolver extends ResponseResolver<StatusMessage> {
    final long timeTaken;
    final int position;
    final TestActivity activity;
    final CommonParams requestParams;

    EndTestResponseResolver(TestActivity testActivity, Activity context, String apiName, String requestInfo, CommonParams params, long timeTaken, int position) {
        super(context, apiName, requestInfo);
        this.activity = testActivity;
        this.requestParams = params;
        this.timeTaken = timeTaken;
        this.position = position;
    }

    @Override
    public void failure(APIError error) {
        Logger.log(TestActivity.logTag, "End Test Failure: " + this.requestParams.toString());
        // retryCount lives on the activity. Below 2 the request is retried without asking the
        // user. At exactly 2 it goes back to 1, not 0, so after a dialog retry the next failure
        // prompts again. Values above 2 match neither branch.
        if (this.activity.retryCount < 2) {
            this.activity.runOnUiThread(new EndTestRetryRunnable(this));
        } else if (this.activity.retryCount == 2) {
            this.activity.retryCount = 1;
            LoadingDialogHelper.dismiss();
            ConfirmDialogHelper.getInstance(this.activity).showDialog("Error", error.getMessage(), this.activity.getString(R.string.retry), this.activity.getString(R.string.cancel), false, new EndTestRetryListener(this));
        }
    }

    @Override
    public void success(StatusMessage statusMessage) {
        // Elapsed milliseconds, then whole seconds by integer division: 125,400 ms becomes 125.
        activity.testDurationSeconds = System.currentTimeMillis() - activity.testStartTime;
        activity.testDurationSeconds /= 1000L;
        LoadingDialogHelper.dismiss();
        Logger.log(TestActivity.logTag, "End Test Success: " + requestParams.toString());
        // finish() only schedules the close, so the code below can still use the activity to start
        // the result screen and send the broadcast.
        activity.finish();
        // All four identifiers are needed by the result screen; if any is null or empty, only a
        // toast is shown. subCourseId is not checked.
        if (TextUtils.isEmpty(activity.courseId) || TextUtils.isEmpty(activity.quizId) || TextUtils.isEmpty(activity.quizGuid) || TextUtils.isEmpty(activity.testTitle)) {
            Toast.makeText(activity, com.valmerix.class6.R.string.something_went_wrong, Toast.LENGTH_LONG).show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("courseId", activity.courseId);
            bundle.putString("subCourseId", activity.subCourseId);
            bundle.putString("quizId", activity.quizId);
            bundle.putString("quizGuid", activity.quizGuid);
            bundle.putString("quizName", activity.testTitle);
            bundle.putBoolean("showPopup", true);
            // -1 means there is no content page context, and then the page list and position are
            // left out of the extras.
            if (activity.currentContentIndex != -1) {
                bundle.putString("docsVideosList", new Gson().toJson(activity.contentPages));
                bundle.putInt("position", activity.currentContentIndex);
            }
            Intent intent = new Intent(activity, TestResultActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
        // Tell local listeners that a test has been attempted
        Intent broadcastIntent = new Intent("test_attempted");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);
        activity.cancelCountDown();
        // True when testCount is a multiple of 3, such as 3, 6 or 9, and also when it is 0.
        if (activity.testCount % 3 == 0) {
            activity.sendLevelUpNotification();
        }
    }
}
