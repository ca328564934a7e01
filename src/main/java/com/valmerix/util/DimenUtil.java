/*
 * Converts dp to whole pixels and holds small layout and build helpers; setListHeight measures
 * every row so a list can show them all at once.
 */
package com.valmerix.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Converts dp to pixels, with a context's display or with the system's.
 */
public class DimenUtil {

    public static int dpToPx(Context context, int dp) {
        // applyDimension multiplies dp by the display density and rounding gives the nearest
        // pixel: 10 dp at density 2.75 is 27.5, so 28.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int dpToPx(int dp) {
        // System resources give the default display's metrics, for callers without a Context.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));
    }

    /** This build's application id; the main app's is "com.valmerix". */
    private static final String APPLICATION_ID = "com.valmerix.class6";

    /** True in the main app's build; this (class 6) build offers some features only there. */
    public static boolean isMainApp() {
        // With this constant the comparison is false, so this build answers false.
        return "com.valmerix".equals(APPLICATION_ID);
    }

    /** Sizes a list inside a scrolling screen to the height of all its rows. */
    public static void setListHeight(android.widget.ListView listView) {
        android.widget.ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            android.view.View row = adapter.getView(i, null, listView);
            row.measure(android.view.View.MeasureSpec.UNSPECIFIED, android.view.View.MeasureSpec.UNSPECIFIED);
            height += row.getMeasuredHeight();
        }
        android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers lie only between rows: three 40 px rows with a 2 px divider give 120 + 2 × 2 =
        // 124; an empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
