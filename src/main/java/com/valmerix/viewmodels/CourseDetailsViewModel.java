/*
 * Loads one course's details from the course content provider and holds them in a LiveData. The
 * first getCourseDetails call queries the provider, and later calls return the same LiveData
 * without querying again.
 */
package com.valmerix.viewmodels;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.valmerix.datamodels.CourseDetailsObject;
import com.valmerix.sqlite.DbContract;

/**
 * The course screen's cached copy of a course: CourseProvider's "courses" row for the course, read
 * once. The value is null when nothing is cached.
 */
public class CourseDetailsViewModel {

    private final Activity activity;
    private final String courseId;
    private MutableLiveData<CourseDetailsObject> courseDetails;

    public CourseDetailsViewModel(Activity activity, String courseId) {
        this.activity = activity;
        this.courseId = courseId;
    }

    public LiveData<CourseDetailsObject> getCourseDetails() {
        if (courseDetails == null) {
            courseDetails = new MutableLiveData<>();
            // setValue must run on the main thread, so the first call has to come from there, and
            // the provider query then runs on that thread too.
            courseDetails.setValue(load());
        }
        return courseDetails;
    }

    private CourseDetailsObject load() {
        // The course id is appended as the last path segment; for course 101 the row is
        // CONTENT_URI followed by /101.
        Uri uri = Uri.withAppendedPath(DbContract.CourseDbContract.CONTENT_URI, courseId);
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{"course_string"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Column 0 is course_string, the only column asked for; only the first row is
                // read.
                return new Gson().fromJson(cursor.getString(0), CourseDetailsObject.class);
            }
        }
        // Reached when the cursor is null or has no rows; try-with-resources has already closed a
        // non-null cursor by this point.
        return null;
    }
}
