/*
 * Readies Firebase for an app that Robolectric built, in one call that must come before the first
 * activity: it installs a fallback crash handler, clears FirebaseApps from earlier runs, then
 * creates the init provider.
 */
package com.valmerix.host;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;

/**
 * Plays the device's part for Firebase: Android's default uncaught-exception handler, which
 * Crashlytics hands a crash on to (without one it ends the JVM, as Android ends the process), and
 * the start of the manifest's FirebaseInitProvider, which the system creates before the app starts
 * (Robolectric creates no manifest provider itself). The provider starts Firebase with the app's own
 * options (res/values/firebase_home.xml). A process starts with no FirebaseApp: those that an earlier
 * test left in this JVM go first.
 */
public final class FirebaseHost {

    private FirebaseHost() {
    }

    public static void start(Context context) {
        // A handler already in place is kept; the fallback only logs the thread and exception, so
        // the JVM runs on.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> System.err.println("Uncaught in " + thread + ": " + e));
        }
        // Deleting comes before the provider so it starts from no FirebaseApp, as a new process
        // would.
        for (FirebaseApp app : FirebaseApp.getApps(context)) {
            app.delete();
        }
        Robolectric.setupContentProvider(FirebaseInitProvider.class, context.getPackageName() + ".firebaseinitprovider");
    }
}
