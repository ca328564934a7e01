/*
 * Posted as a task, it reaches the course screen through the shared resolver and asks that screen
 * to reload the user's progress alone.
 */
package com.valmerix.activity;

/**
 * Runs when the course is unchanged since the cached copy (status 200): only the user's progress
 * is fetched anew.
 */
class StatusOkRunnable implements Runnable {
    final CourseDetailsResolver resolver;

    StatusOkRunnable(CourseDetailsResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public void run() {
        resolver.courseActivity.loadCourseProgress();
    }
}
