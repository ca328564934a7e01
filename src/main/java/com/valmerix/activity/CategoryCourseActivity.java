/*
 * Shows only the category name from the "catName" extra, as one TextView filling the screen;
 * "catId" is not read here.
 */
package com.valmerix.activity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The courses of one category ("catId", "catName" extras); shows the category's name.
 */
public class CategoryCourseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("catName"));
        setContentView(title);
    }
}
