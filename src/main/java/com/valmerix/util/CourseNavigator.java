package com.valmerix.util;

import android.app.Activity;
import android.content.Intent;

import com.valmerix.activity.CourseActivity;

/**
 * Opens the app's course screens.
 */
public class CourseNavigator {

    /** Opens a course's page; CourseActivity reads the "courseId" extra. */
    public static void openCourse(Activity activity, String courseId) {
        activity.startActivity(new Intent(activity, CourseActivity.class).putExtra("courseId", courseId));
    }
}
