package androidx.compose.ui.graphics;

import android.graphics.RenderNode;
import android.net.NetworkCapabilities;

public final class a {
    /**
     * The angle is in degrees, about the x axis.
     */
    public static void g(RenderNode renderNode, float degrees) {
        renderNode.setRotationX(degrees);
    }

    /**
     * Clipping follows the outline given through setOutline, as in b.h.
     */
    public static void h(RenderNode renderNode, boolean clipToOutline) {
        renderNode.setClipToOutline(clipToOutline);
    }

    public static void i(NetworkCapabilities networkCapabilities) {
        networkCapabilities.getSignalStrength();
    }
}
