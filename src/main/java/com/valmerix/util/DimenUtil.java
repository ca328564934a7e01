package com.valmerix.util;

import android.content.res.Resources;

/**
 * Converts dp to pixels with the screen's density.
 */
public final class DimenUtil {

    private DimenUtil() {
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
