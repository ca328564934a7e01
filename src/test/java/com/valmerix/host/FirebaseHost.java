package com.valmerix.host;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

/**
 * Plays the device's part for Firebase: the app's Firebase project options (on a device, the
 * google-services values of the app's build) and Android's default uncaught-exception handler,
 * which Crashlytics hands a crash on to (without one it ends the JVM, as Android ends the process).
 */
public final class FirebaseHost {

    private FirebaseHost() {
    }

    public static void start(Context context) {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> System.err.println("Uncaught in " + thread + ": " + e));
        }
        for (FirebaseApp app : FirebaseApp.getApps(context)) {
            app.delete();
        }
        FirebaseApp.initializeApp(context, new FirebaseOptions.Builder().setApplicationId("1:1:android:1")
                .setApiKey("AIzaTest").setProjectId("test").build());
    }
}
