/*
 * Repeats the saveAnswer call with the time and question position stored on the failed request's
 * QuizAttemptResponseResolver.
 */
package com.valmerix.activity;

/**
 * Sends a failed answer again without asking. It counts itself on the activity's retry counter,
 * so that the next failure asks (Retry) instead of retrying for ever.
 */
class QuizAttemptRetryRunnable implements Runnable {

    private final QuizAttemptResponseResolver resolver;

    QuizAttemptRetryRunnable(QuizAttemptResponseResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public void run() {
        // Raised before resending, so the counter already includes this attempt.
        resolver.activity.retryCount++;
        resolver.activity.saveAnswer(resolver.timeTaken, resolver.position);
    }
}
