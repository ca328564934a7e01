/*
 * Inflates activity_friends1, sets its title view to the find-your-friends text, and makes the
 * back arrow visible.
 */
package com.valmerix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmerix.class6.R;

/**
 * Finding friends through Facebook. Opened with no extras from the challenge screen's invite prompt.
 */
public class FriendsActivity1 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends1);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.find_your_friends);
        ImageView backButton = findViewById(R.id.ivBackButton);
        backButton.setVisibility(View.VISIBLE);
        // Back only finishes this activity, returning to whichever screen opened it.
        backButton.setOnClickListener(v -> finish());
    }
}
