package com.valmerix.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's signed-in screens.
 */
public class BaseActivity extends AppCompatActivity {
}
