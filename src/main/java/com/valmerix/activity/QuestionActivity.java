/*
 * Shows which forum question was requested, as plain text in one TextView.
 */
package com.valmerix.activity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Only opened in this version (from a notification, or a question link valmerix://question?id=N):
 * the screen opens with its extras and shows its forum question (extra "forum_id", else the link's id).
 */
public class QuestionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().hasExtra("forum_id") || getIntent().getData() == null
                ? getIntent().getStringExtra("forum_id") : getIntent().getData().getQueryParameter("id"));
        setContentView(text);
    }
}
