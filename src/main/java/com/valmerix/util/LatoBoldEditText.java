/*
 * Adds no behaviour to AppCompatEditText; its constructors serve creation from code and inflation
 * from layout XML.
 */
package com.valmerix.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An EditText of the app's bold style.
 */
public class LatoBoldEditText extends androidx.appcompat.widget.AppCompatEditText {

    public LatoBoldEditText(Context context) {
        super(context);
    }

    public LatoBoldEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
