/*
 * STAND-IN: the members of the old Android support library (com.android.support, not served by
 * Maven Central) that com.sothree.slidinguppanel:library 3.4.0 calls, each passing straight to
 * the platform API it wrapped. The AAR was built against the support library; this app uses
 * AndroidX and has no jetifier step.
 */
package android.support.v4.view;

import android.view.VelocityTracker;

public final class VelocityTrackerCompat {

    private VelocityTrackerCompat() {
    }

    public static float getXVelocity(VelocityTracker tracker, int pointerId) {
        return tracker.getXVelocity(pointerId);
    }

    public static float getYVelocity(VelocityTracker tracker, int pointerId) {
        return tracker.getYVelocity(pointerId);
    }
}
