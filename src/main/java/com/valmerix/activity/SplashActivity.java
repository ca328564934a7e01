package com.valmerix.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valmerix.util.UserSession;

/**
 * The launcher: opens the home screen for the signed-in user of the saved session, else the
 * guest home.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean signedIn = new UserSession(this).getUserId() > 0;
        startActivity(new Intent(this, signedIn ? HomeActivity.class : GuestHouseActivity.class));
        finish();
    }
}
