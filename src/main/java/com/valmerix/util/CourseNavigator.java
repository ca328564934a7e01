package com.valmerix.util;

import android.app.Activity;
import android.content.Intent;

import com.valmerix.activity.CourseActivity;
import com.valmerix.activity.NewProfileActivity;

/**
 * Opens the screens of courses and users.
 */
public class CourseNavigator {

    /** The course screen of this course. */
    public static void openCourse(Activity activity, String courseId) {
        Intent intent = new Intent(activity, CourseActivity.class);
        intent.putExtra("courseId", courseId);
        activity.startActivity(intent);
    }

    /** The profile screen of this user. */
    public static void openUserProfile(Activity activity, String userId) {
        Intent intent = new Intent(activity, NewProfileActivity.class);
        intent.putExtra("user_id", userId);
        activity.startActivity(intent);
    }
}
