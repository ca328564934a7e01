package androidx.compose.ui.graphics;

import android.graphics.Paint;
import android.media.AudioFocusRequest;

public final class E {
    /**
     * 1 is AudioManager.AUDIOFOCUS_GAIN, a request for focus with no end time.
     */
    public static AudioFocusRequest.Builder d() {
        return new AudioFocusRequest.Builder(1);
    }

    /**
     * The boolean from setFontVariationSettings is dropped, so a rejected string goes unnoticed.
     */
    public static void g(Paint paint, String str) {
        paint.setFontVariationSettings(str);
    }
}
