package com.valmerix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valmerix.activity.CourseActivity;
import com.valmerix.activity.NewProfileActivity;
import com.valmerix.activity.TestActivity;

/**
 * Opens the app's course screens and the screens that several others lead to.
 */
public class CourseNavigator {

    /** Opens a course's page; CourseActivity reads the "courseId" extra. */
    public static void openCourse(Activity activity, String courseId) {
        activity.startActivity(new Intent(activity, CourseActivity.class).putExtra("courseId", courseId));
    }

    /** Opens a test: its guid, the sub-course it was reached from ("" for none) and its course. */
    public static void openTest(Context context, String quizGuid, String subCourseId, String courseId) {
        Intent intent = new Intent(context, TestActivity.class);
        intent.putExtra("quizGuid", quizGuid);
        intent.putExtra("subCourseId", subCourseId);
        intent.putExtra("courseId", courseId);
        context.startActivity(intent);
    }

    /** Opens a user's profile. */
    public static void openUserProfile(Context context, String userId) {
        Intent intent = new Intent(context, NewProfileActivity.class);
        intent.putExtra("user_id", userId);
        context.startActivity(intent);
    }
}
