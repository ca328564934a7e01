/*
 * Wraps two platform calls: setting the app's night mode to automatic, and setting a link URI on a
 * ContentInfo builder.
 */
package androidx.compose.ui.text.android;

import android.app.UiModeManager;
import android.net.Uri;
import android.view.ContentInfo;

public final class I {
    public static void a(UiModeManager uiModeManager) {
        // This lets the system pick day or night.
        uiModeManager.setApplicationNightMode(UiModeManager.MODE_NIGHT_AUTO);
    }

    public static void c(ContentInfo.Builder builder, Uri uri) {
        builder.setLinkUri(uri);
    }
}
