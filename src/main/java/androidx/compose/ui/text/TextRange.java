/*
 * Wraps one long that packs two ints, the high 32 bits and the low 32 bits, and reads them back by
 * shift and mask for printing, hashing and ordering; equality compares the whole long.
 */
package androidx.compose.ui.text;

public final class TextRange {
    public static final long b_4 = com.facebook.internal.security.b.e(0, 0);
    public static final int c = 0;
    public final long packedValue;

    public TextRange(long value) {
        this.packedValue = value;
    }

    /**
     * The signed shift and int cast give the high half, and the mask keeps the low half, so a low
     * half of 0x80000000 or more reads as a negative int.
     */
    public static String c(long value) {
        StringBuilder sb = new StringBuilder("TextRange(");
        sb.append((int) (value >> 32));
        sb.append(", ");
        return androidx.activity.b.i(sb, (int) (value & 4294967295L), ')');
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof TextRange) && this.packedValue == ((TextRange) obj).packedValue;
    }

    @Override
    public final int hashCode() {
        long value = this.packedValue;
        return (int) (value ^ (value >>> 32));
    }

    @Override
    public final String toString() {
        return c(this.packedValue);
    }

    public static final int max(long value) {
        int high = (int) (value >> 32);
        int low = (int) (value & 4294967295L);
        return high <= low ? low : high;
    }

    public static final int min(long value) {
        int high = (int) (value >> 32);
        int low = (int) (value & 4294967295L);
        return high > low ? low : high;
    }
}
