/*
 * Builds its screen from one TextView holding the level_up string; the "userId" extra is not read
 * here.
 */
package com.valmerix.activity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The user's level, opened from the level-up notification with the extra userId.
 */
public class LevelActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(com.valmerix.class6.R.string.level_up);
        setContentView(text);
    }
}
