/*
 * Handles the retry action of the answer-failure dialog by logging the tap and calling saveAnswer
 * with the time and position kept on the resolver.
 */
package com.valmerix.activity;

import com.valmerix.dialog.DialogHelper;
import com.valmerix.util.Logger;

/**
 * The Retry button of the failed-answer dialog: sends the answer again.
 */
class QuizAttemptRetryListener implements DialogHelper.DialogActionListener {

    private final QuizAttemptResponseResolver resolver;

    QuizAttemptRetryListener(QuizAttemptResponseResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public void onAction() {
        Logger.log(TestActivity.logTag, "Save Answer Failure Retry Click");
        // Unlike QuizAttemptRetryRunnable, this path leaves retryCount unchanged.
        resolver.activity.saveAnswer(resolver.timeTaken, resolver.position);
    }
}
