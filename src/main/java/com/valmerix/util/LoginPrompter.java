/*
 * Keeps one app-wide dialog in a static field; release() closes it if it is on screen and then
 * drops the reference.
 */
package com.valmerix.util;

import android.app.Dialog;

/**
 * Holds the sign-in prompt a screen may show; release() dismisses and forgets it.
 */
public class LoginPrompter {

    private static Dialog prompt;

    public static void release() {
        if (prompt != null && prompt.isShowing()) {
            prompt.dismiss();
        }
        // Cleared whether or not it was showing, so the static field never keeps a closed dialog,
        // or the context it holds, alive.
        prompt = null;
    }
}
