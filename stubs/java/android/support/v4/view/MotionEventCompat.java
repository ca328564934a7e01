/*
 * STAND-IN: the members of the old Android support library (com.android.support, not served by
 * Maven Central) that com.sothree.slidinguppanel:library 3.4.0 calls, each passing straight to
 * the platform API it wrapped. The AAR was built against the support library; this app uses
 * AndroidX and has no jetifier step.
 */
package android.support.v4.view;

import android.view.MotionEvent;

public final class MotionEventCompat {

    private MotionEventCompat() {
    }

    public static int getActionMasked(MotionEvent event) {
        return event.getActionMasked();
    }

    public static int getActionIndex(MotionEvent event) {
        return event.getActionIndex();
    }

    public static int findPointerIndex(MotionEvent event, int pointerId) {
        return event.findPointerIndex(pointerId);
    }

    public static int getPointerId(MotionEvent event, int pointerIndex) {
        return event.getPointerId(pointerIndex);
    }

    public static int getPointerCount(MotionEvent event) {
        return event.getPointerCount();
    }

    public static float getX(MotionEvent event, int pointerIndex) {
        return event.getX(pointerIndex);
    }

    public static float getY(MotionEvent event, int pointerIndex) {
        return event.getY(pointerIndex);
    }
}
