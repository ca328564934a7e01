/*
 * Builds its screen from one TextView holding the faqs string resource, with no layout, extras or
 * server calls.
 */
package com.valmerix.activity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Only opened in this version (from the home screen): the screen opens with its extras and shows its title.
 */
public class FAQActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(com.valmerix.class6.R.string.faqs);
        setContentView(text);
    }
}
