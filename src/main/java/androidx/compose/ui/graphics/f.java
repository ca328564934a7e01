package androidx.compose.ui.graphics;

import android.graphics.RenderNode;

public final class f {
    public static void e(RenderNode renderNode) {
        renderNode.setHasOverlappingRendering(true);
    }

    /**
     * True only when the flag changed, so repeat calls after the first return false.
     */
    public static boolean f(RenderNode renderNode) {
        return renderNode.setHasOverlappingRendering(true);
    }
}
