/*
 * STAND-IN for the app's ad service (no ad network is part of this build): init keeps the screen
 * that would show ads, release lets it go. No ads are loaded or shown.
 */
package com.valmerix.util;

import android.app.Activity;

public class AdManager {

    private static Activity activity;

    public static void init(Activity host) {
        activity = host;
    }

    public static void release() {
        activity = null;
    }
}
