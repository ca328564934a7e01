package com.valmerix.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to pixels, with the given context's density or the system's.
 */
public class DimenUtil {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
