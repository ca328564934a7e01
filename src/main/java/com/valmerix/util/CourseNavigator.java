package com.valmerix.util;

import android.app.Activity;
import android.content.Intent;

import com.valmerix.activity.TestActivity;

/**
 * Opens a test item of a course's content list.
 */
public final class CourseNavigator {

    private CourseNavigator() {
    }

    public static void navigateToContent(Activity activity, String quizGuid, String subCourseId, String courseId,
                                         String docsVideosList, int position) {
        Intent intent = new Intent(activity, TestActivity.class);
        intent.putExtra("quizGuid", quizGuid);
        intent.putExtra("subCourseId", subCourseId);
        intent.putExtra("courseId", courseId);
        intent.putExtra("docsVideosList", docsVideosList);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }
}
