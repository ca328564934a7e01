/*
 * Adds nothing to ViewPager; its constructors serve creation from code and inflation from layout
 * XML.
 */
package com.valmerix.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ViewPager (the app's own name for it).
 */
public class CustomViewPager extends androidx.viewpager.widget.ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
