/*
 * Holds an empty method plus helpers that set StaticLayout line indents and a 256-bit key size.
 */
package androidx.compose.ui.text.android;

import android.security.keystore.KeyGenParameterSpec;
import android.text.StaticLayout;

public final class n {
    public static void d() {
    }

    public static void e(StaticLayout.Builder builder, int[] leftIndents, int[] rightIndents) {
        builder.setIndents(leftIndents, rightIndents);
    }

    /**
     * Returns the same builder, so calls can be chained.
     */
    public static KeyGenParameterSpec.Builder c(KeyGenParameterSpec.Builder builder) {
        return builder.setKeySize(256);
    }
}
