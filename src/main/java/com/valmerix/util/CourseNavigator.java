/*
 * Starts the course, test and profile screens, each by packing ids into intent extras under fixed
 * keys. Both test methods use the same "quizGuid", "subCourseId" and "courseId" keys, so whatever
 * reads them sees the same keys on either path.
 */
package com.valmerix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valmerix.activity.CourseActivity;
import com.valmerix.activity.NewProfileActivity;
import com.valmerix.activity.TestActivity;

/**
 * Opens the app's course screens, tests and the screens of users.
 */
public class CourseNavigator {

    /** Opens a course's page; CourseActivity reads the "courseId" extra. */
    public static void openCourse(Activity activity, String courseId) {
        activity.startActivity(new Intent(activity, CourseActivity.class).putExtra("courseId", courseId));
    }

    /** Opens a test: its guid, the sub-course it was reached from ("" for none) and its course. */
    public static void openTest(Context context, String quizGuid, String subCourseId, String courseId) {
        // Unlike the other methods, this one takes a plain Context rather than an Activity.
        Intent intent = new Intent(context, TestActivity.class);
        intent.putExtra("quizGuid", quizGuid);
        intent.putExtra("subCourseId", subCourseId);
        intent.putExtra("courseId", courseId);
        context.startActivity(intent);
    }

    /** Opens a test item of a course's content list. */
    public static void navigateToContent(Activity activity, String quizGuid, String subCourseId, String courseId,
                                         String docsVideosList, int position) {
        Intent intent = new Intent(activity, TestActivity.class);
        intent.putExtra("quizGuid", quizGuid);
        intent.putExtra("subCourseId", subCourseId);
        intent.putExtra("courseId", courseId);
        // On top of the three test keys, the content list string and the item's position are
        // passed along unchanged.
        intent.putExtra("docsVideosList", docsVideosList);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    /** The profile screen of this user ("user_id" extra). */
    public static void openUserProfile(Activity activity, String userId) {
        Intent intent = new Intent(activity, NewProfileActivity.class);
        // This key is "user_id", with an underscore, unlike the camel-case keys of the other
        // screens.
        intent.putExtra("user_id", userId);
        activity.startActivity(intent);
    }
}
