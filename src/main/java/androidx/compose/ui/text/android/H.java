package androidx.compose.ui.text.android;

import android.app.ActivityManager;
import android.view.WindowInsetsController;

import java.util.List;

public final class H {
    public static void f(WindowInsetsController windowInsetsController) {
        // Using the flag as both value and mask sets only the light-navigation-bars flag and leaves
        // the other appearance flags unchanged.
        windowInsetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static List d(ActivityManager activityManager) {
        // A null package, pid 0 and max 0 request every recorded exit reason for the calling app.
        return activityManager.getHistoricalProcessExitReasons(null, 0, 0);
    }
}
