package com.valmerix.util;

import android.app.Activity;
import android.content.Intent;

import com.valmerix.activity.CourseActivity;

/**
 * Opens the course screen for a course id.
 */
public class CourseNavigator {

    public static void openCourse(Activity activity, String courseId) {
        Intent intent = new Intent(activity, CourseActivity.class);
        intent.putExtra("courseId", courseId);
        activity.startActivity(intent);
    }
}
