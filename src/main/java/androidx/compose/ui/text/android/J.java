package androidx.compose.ui.text.android;

import android.app.UiModeManager;

public final class J {
    public static void c(UiModeManager uiModeManager) {
        // 1 is MODE_NIGHT_NO, which keeps this application in day mode.
        uiModeManager.setApplicationNightMode(1);
    }
}
