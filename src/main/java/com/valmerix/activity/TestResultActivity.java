/*
 * Shows the ended quiz's name, read from the "quizName" extra, as the screen's only view; this
 * screen reads none of the other extras.
 */
package com.valmerix.activity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The result of an ended quiz. Opens with its extras: courseId, subCourseId, quizId, quizGuid,
 * quizName, showPopup and, from a course list, docsVideosList and position.
 */
public class TestResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("quizName"));
        setContentView(title);
    }
}
