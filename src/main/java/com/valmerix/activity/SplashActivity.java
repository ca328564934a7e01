/*
 * Runs at app start and shows nothing itself. It raises the launch counter, picks the next screen
 * from UserSession, starts that screen and finishes, so Back does not return here.
 */
package com.valmerix.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valmerix.util.UserSession;

/**
 * The launcher: counts the launch, then opens the home screen for the signed-in user of the
 * saved session, else the guest home.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each start counts as a launch: the home screen's banners, exit sheets, invitations and
        // data sync go by "launch_count" (prefs "apprater").
        android.content.SharedPreferences rater = getSharedPreferences("apprater", MODE_PRIVATE);
        // Example: a stored 4 becomes 5, and with no value yet the default 0 makes the first start
        // count as 1.
        rater.edit().putLong("launch_count", rater.getLong("launch_count", 0) + 1).apply();
        // Any user id above 0 counts as signed in, and 0 or below leads to GuestHouseActivity.
        boolean signedIn = new UserSession(this).getUserId() > 0;
        startActivity(new Intent(this, signedIn ? HomeActivity.class : GuestHouseActivity.class));
        finish();
    }
}
