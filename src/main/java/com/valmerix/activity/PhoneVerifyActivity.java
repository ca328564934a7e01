/*
 * Shows the "header" extra as the screen's only TextView; "isSuccess" is not read here.
 */
package com.valmerix.activity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Shortest form of the phone check screen: it opens with its extras ("header", "isSuccess")
 * and shows the header.
 */
public class PhoneVerifyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView header = new TextView(this);
        header.setText(getIntent().getStringExtra("header"));
        setContentView(header);
    }
}
