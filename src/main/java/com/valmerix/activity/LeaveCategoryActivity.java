/*
 * Builds its screen from one TextView holding the leave_category_title string resource; no layout
 * or extras are read.
 */
package com.valmerix.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.valmerix.class6.R;

/**
 * Where the user changes the exam or class chosen before.
 */
public class LeaveCategoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.leave_category_title);
        setContentView(title);
    }
}
