package com.valmerix.activity;

import android.os.Bundle;

/**
 * A user's profile screen, opened with the user's id in the "user_id" extra.
 */
public class NewProfileActivity extends BaseActivity {

    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getStringExtra("user_id");
    }
}
