package androidx.compose.ui.text.android;

import android.app.UiModeManager;

public final class J {
    public static void c(UiModeManager uiModeManager) {
        // This keeps this application in day mode.
        uiModeManager.setApplicationNightMode(UiModeManager.MODE_NIGHT_NO);
    }
}
