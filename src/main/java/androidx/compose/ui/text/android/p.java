/*
 * Thin wrappers over StaticLayout builder setup and SMS PDU parsing.
 */
package androidx.compose.ui.text.android;

import android.telephony.SmsMessage;
import android.text.StaticLayout;
import android.text.TextPaint;

public final class p {
    public static void g(StaticLayout.Builder builder, int strategy) {
        builder.setBreakStrategy(strategy);
    }

    /**
     * Covers characters 0 up to end, wrapped at width; the argument order differs from obtain's.
     */
    public static StaticLayout.Builder d(int end, int width, TextPaint textPaint, CharSequence charSequence) {
        return StaticLayout.Builder.obtain(charSequence, 0, end, textPaint, width);
    }

    /**
     * The arguments go to createFromPdu in reverse order, since it takes the PDU first.
     */
    public static SmsMessage c(String format, byte[] pdu) {
        return SmsMessage.createFromPdu(pdu, format);
    }
}
