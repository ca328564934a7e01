/*
 * Shows the test's identifier from the launching intent in a single text view that fills the
 * screen.
 */
package com.valmerix.activity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Only opened in this version: the screen opens with its extras and shows its test (extra "quizId" from the
 * home screen, "quizGuid" from the recommended-test notification).
 */
public class TestInstructionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // Uses "quizId" whenever that extra exists, even if its value is null; otherwise it reads
        // "quizGuid".
        text.setText(getIntent().hasExtra("quizId") ? getIntent().getStringExtra("quizId") : getIntent().getStringExtra("quizGuid"));
        setContentView(text);
    }
}
