/*
 * Displays the activity's own title, from getTitle(), as the only view on screen; no intent extras
 * are read.
 */
package com.valmerix.activity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Only opened in this version: the screen opens with its extras and shows its subject.
 */
public class DynamicPopularTestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getTitle());
        setContentView(text);
    }
}
