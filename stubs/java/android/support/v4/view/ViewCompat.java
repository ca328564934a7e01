/*
 * STAND-IN: the members of the old Android support library (com.android.support, not served by
 * Maven Central) that com.sothree.slidinguppanel:library 3.4.0 calls, each passing straight to
 * the platform API it wrapped. The AAR was built against the support library; this app uses
 * AndroidX and has no jetifier step.
 */
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {

    private ViewCompat() {
    }

    public static boolean canScrollHorizontally(View view, int direction) {
        return view.canScrollHorizontally(direction);
    }

    public static boolean canScrollVertically(View view, int direction) {
        return view.canScrollVertically(direction);
    }

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }

    public static void setTranslationY(View view, float value) {
        view.setTranslationY(value);
    }
}
