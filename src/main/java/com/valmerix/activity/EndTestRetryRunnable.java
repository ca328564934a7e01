/*
 * Repeats the quiz-ending call automatically. It reads the activity, the time taken and the
 * question position kept on EndTestResponseResolver, and shows a loading message while the call
 * runs.
 */
package com.valmerix.activity;

import com.valmerix.class6.R;

/**
 * Sends a failed end-of-quiz request again without asking. It counts itself on the activity's
 * retry counter, so that the next failure asks (Retry/Cancel) instead of retrying for ever.
 */
class EndTestRetryRunnable implements Runnable {

    private final EndTestResponseResolver resolver;

    EndTestRetryRunnable(EndTestResponseResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public void run() {
        TestActivity activity = resolver.activity;
        // Raised before endTest runs, so the count already includes this retry when its answer
        // arrives.
        activity.retryCount++;
        activity.endTest(resolver.timeTaken, resolver.position, activity.getString(R.string.loading));
    }
}
