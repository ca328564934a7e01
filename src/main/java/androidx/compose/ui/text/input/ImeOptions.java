/*
 * Holds five input settings, compares and hashes them by value, and prints the capitalization and
 * keyboard type codes as names.
 */
package androidx.compose.ui.text.input;

public final class ImeOptions {
    public static final ImeOptions DEFAULT = new ImeOptions();
    public final boolean autoCorrect;
    public final int capitalization;
    public final int imeAction;
    public final int keyboardType;
    public final boolean singleLine;

    /**
     * The only constructor takes no arguments and fixes every field, so each instance equals
     * DEFAULT: singleLine false, capitalization 0 (None), autoCorrect true, keyboardType 1 (Text),
     * imeAction 1.
     */
    public ImeOptions() {
        this.singleLine = false;
        this.capitalization = 0;
        this.autoCorrect = true;
        this.keyboardType = 1;
        this.imeAction = 1;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ImeOptions)) {
            return false;
        }
        ImeOptions imeOptions = (ImeOptions) obj;
        // Booleans are compared with ==, while the three int codes go through helper calls, the
        // same ones toString uses to match codes.
        return this.singleLine == imeOptions.singleLine && com.payu.socketverification.util.a.i(this.capitalization, imeOptions.capitalization) && this.autoCorrect == imeOptions.autoCorrect && com.payu.custombrowser.util.d.q(this.keyboardType, imeOptions.keyboardType) && g.a(this.imeAction, imeOptions.imeAction);
    }

    @Override
    public final int hashCode() {
        // 1231 encodes true and 1237 false, as in Boolean.hashCode; with the defaults the running
        // value goes 1237, 38347, 1189988, 36889629, then 1143578500.
        return ((((((((this.singleLine ? 1231 : 1237) * 31) + this.capitalization) * 31) + (this.autoCorrect ? 1231 : 1237)) * 31) + this.keyboardType) * 31) + this.imeAction;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ImeOptions(singleLine=");
        sb.append(this.singleLine);
        sb.append(", capitalization=");
        int capitalization = this.capitalization;
        // Codes 0 to 3 map to names in order; any other value, such as 4, prints Invalid.
        sb.append(com.payu.socketverification.util.a.i(capitalization, 0) ? "None" : com.payu.socketverification.util.a.i(capitalization, 1) ? "Characters" : com.payu.socketverification.util.a.i(capitalization, 2) ? "Words" : com.payu.socketverification.util.a.i(capitalization, 3) ? "Sentences" : "Invalid");
        sb.append(", autoCorrect=");
        sb.append(this.autoCorrect);
        sb.append(", keyboardType=");
        int type = this.keyboardType;
        // Codes 1 to 9 have names, so 0 or 10 prints Invalid.
        sb.append(com.payu.custombrowser.util.d.q(type, 1) ? "Text" : com.payu.custombrowser.util.d.q(type, 2) ? "Ascii" : com.payu.custombrowser.util.d.q(type, 3) ? "Number" : com.payu.custombrowser.util.d.q(type, 4) ? "Phone" : com.payu.custombrowser.util.d.q(type, 5) ? "Uri" : com.payu.custombrowser.util.d.q(type, 6) ? "Email" : com.payu.custombrowser.util.d.q(type, 7) ? "Password" : com.payu.custombrowser.util.d.q(type, 8) ? "NumberPassword" : com.payu.custombrowser.util.d.q(type, 9) ? "Decimal" : "Invalid");
        sb.append(", imeAction=");
        sb.append(g.b(this.imeAction));
        sb.append(')');
        return sb.toString();
    }
}
