package androidx.compose.ui.graphics;

import android.graphics.Paint;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

public final class E {
    /**
     * A request for focus with no end time.
     */
    public static AudioFocusRequest.Builder d() {
        return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * The boolean from setFontVariationSettings is dropped, so a rejected string goes unnoticed.
     */
    public static void g(Paint paint, String settings) {
        paint.setFontVariationSettings(settings);
    }
}
