/*
 * A ProgressBar that keeps a spinning flag alongside its indeterminate state: start, spin and
 * startSpinning turn both on, stop and stopSpinning turn both off, and isSpinning reads the flag.
 */
package com.valmerix.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The app's loading spinner. Callers name its start and stop startSpinning/start and
 * stopSpinning/stop.
 */
public class ProgressWheel extends ProgressBar {

    /**
     * Reflects only calls to the start and stop methods: a newly built wheel is already
     * indeterminate, yet this reads false until startSpinning runs.
     */
    private boolean spinning;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void startSpinning() {
        spinning = true;
        setIndeterminate(true);
    }

    public void stopSpinning() {
        spinning = false;
        setIndeterminate(false);
    }

    public void start() {
        startSpinning();
    }

    public void stop() {
        stopSpinning();
    }

    public boolean isSpinning() {
        return spinning;
    }

    /** Another name of startSpinning. */
    public void spin() {
        startSpinning();
    }
}
