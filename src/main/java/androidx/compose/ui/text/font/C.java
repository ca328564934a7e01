package androidx.compose.ui.text.font;

import android.graphics.Typeface;

/**
 * Declares two lookups, each returning an android Typeface from its arguments.
 */
public interface C {
    Typeface a(y fontFamily, x fontWeight, int i);

    Typeface b(int i, x fontWeight);
}
