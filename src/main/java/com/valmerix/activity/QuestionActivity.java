package com.valmerix.activity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Only opened in this version (from a notification): the screen opens with its extras and shows
 * its forum question (extra "forum_id").
 */
public class QuestionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("forum_id"));
        setContentView(text);
    }
}
