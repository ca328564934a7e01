/*
 * Shows the "title" extra whenever the intent has one, even a null one, and otherwise falls back
 * to the feedback string resource.
 */
package com.valmerix.activity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Only opened in this version (from the home screen): the screen opens with its extras and shows its title (extra "title").
 */
public class FeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().hasExtra("title") ? getIntent().getStringExtra("title") : getString(com.valmerix.class6.R.string.feedback));
        setContentView(text);
    }
}
