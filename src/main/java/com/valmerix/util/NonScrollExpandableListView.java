/*
 * Measures an expandable list at the full height of its rows, so the scroll view around it does
 * the scrolling instead of the list.
 */
package com.valmerix.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;

/**
 * An ExpandableListView that takes the full height of its rows, for use inside a scroll view.
 */
public class NonScrollExpandableListView extends android.widget.ExpandableListView {

    public NonScrollExpandableListView(Context context) {
        super(context);
    }

    public NonScrollExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the
        // largest size it can carry; AT_MOST with that size lets the list grow to the height of
        // every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
