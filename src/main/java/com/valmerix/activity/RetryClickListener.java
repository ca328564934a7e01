/*
 * A tap reloads the course details with refresh set to true, whereas the automatic retry reuses
 * the failed call's refresh flag.
 */
package com.valmerix.activity;

import android.view.View;

/**
 * The course screen's Retry button after its details failed to load.
 */
class RetryClickListener implements View.OnClickListener {
    final CourseDetailsResolver resolver;

    RetryClickListener(CourseDetailsResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public void onClick(View v) {
        resolver.courseActivity.loadCourseDetails(true, "");
    }
}
