/*
 * Sets five constants at class load: e is 0, a and b come from one helper given 14 and 0, and c
 * and d copy two graphics values.
 */
package androidx.compose.ui.text;

public final class v {
    public static final int e;
    public static final long a;
    public static final long c;
    public static final long d;
    public static final long b;

    static {
        e = 0;
        a = androidx.browser.trusted.g.p(14);
        b = androidx.browser.trusted.g.p(0);
        int j = androidx.compose.ui.graphics.C.j;
        c = androidx.compose.ui.graphics.C.h;
        d = androidx.compose.ui.graphics.C.b_4;
    }
}
