/*
 * Fills the email box from the "email" extra and, on sign-in, passes the typed credentials to
 * AppUtils.loginWithPassword. The theme is applied before setContentView so that the layout
 * inflates with it.
 */
package com.valmerix.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.valmerix.class6.R;
import com.valmerix.util.AppUtils;

/**
 * Sign-in with email and password; the "email" extra fills the email in.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyTheme(this);
        setContentView(R.layout.activity_login);
        EditText emailText = findViewById(R.id.etEmail);
        EditText passwordText = findViewById(R.id.etPassword);
        emailText.setText(getIntent().getStringExtra("email"));
        // The email is trimmed of surrounding spaces, but the password is passed exactly as typed.
        findViewById(R.id.btnSignIn).setOnClickListener(v -> AppUtils.loginWithPassword(this,
                emailText.getText().toString().trim(), passwordText.getText().toString()));
    }
}
