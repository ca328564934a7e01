package androidx.compose.ui.graphics;

public final class O {
    /**
     * Fixed once, when O is first initialized, to the value C.b_4 holds then.
     */
    public static final long a;

    static {
        // Reading C.j makes sure C is initialized before its value is copied.
        int j = C.j;
        a = C.b_4;
    }
}
