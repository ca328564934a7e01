/*
 * Raises loadAttempt, then repeats loadCourseDetails with the refresh flag kept on
 * CourseDetailsResolver from the failed call.
 */
package com.valmerix.activity;

/**
 * The course screen's automatic second try after its details failed to load.
 */
class RetryLoadRunnable implements Runnable {
    final CourseDetailsResolver resolver;

    RetryLoadRunnable(CourseDetailsResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public void run() {
        resolver.courseActivity.loadAttempt++;
        resolver.courseActivity.loadCourseDetails(resolver.refresh, "");
    }
}
