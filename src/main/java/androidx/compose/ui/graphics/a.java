package androidx.compose.ui.graphics;

import android.graphics.RenderNode;
import android.net.NetworkCapabilities;

public final class a {
    /**
     * The angle is in degrees, about the x axis.
     */
    public static void g(RenderNode renderNode, float f) {
        renderNode.setRotationX(f);
    }

    /**
     * Clipping follows the outline given through setOutline, as in b.h.
     */
    public static void h(RenderNode renderNode, boolean z) {
        renderNode.setClipToOutline(z);
    }

    public static void i(NetworkCapabilities networkCapabilities) {
        networkCapabilities.getSignalStrength();
    }
}
