/*
 * Returns a PackageInfoFlags with no flags set, value zero.
 */
package androidx.compose.ui.text.android;

import android.content.pm.PackageManager;

public final class v {
    public static PackageManager.PackageInfoFlags a() {
        return PackageManager.PackageInfoFlags.of(0L);
    }
}
