/*
 * Provides an empty method and a factory for a new CloseGuard.
 */
package androidx.compose.ui.text.android;

import android.util.CloseGuard;

public final class F {
    public static void c() {
    }

    public static CloseGuard b() {
        return new CloseGuard();
    }
}
