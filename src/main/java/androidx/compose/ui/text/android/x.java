/*
 * Applies a LineBreakConfig to a StaticLayout builder so its line breaking follows that
 * configuration.
 */
package androidx.compose.ui.text.android;

import android.graphics.text.LineBreakConfig;
import android.text.StaticLayout;

public final class x {
    public static void a(StaticLayout.Builder builder, LineBreakConfig lineBreakConfig) {
        builder.setLineBreakConfig(lineBreakConfig);
    }
}
