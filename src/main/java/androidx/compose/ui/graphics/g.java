package androidx.compose.ui.graphics;

import android.graphics.RenderNode;

public final class g {
    public static void f(RenderNode renderNode) {
        // Passing false with a null paint drops any forced offscreen layer.
        renderNode.setUseCompositingLayer(false, null);
    }

    public static void g(RenderNode renderNode, float scaleY) {
        renderNode.setScaleY(scaleY);
    }

    public static void h(RenderNode renderNode, int color) {
        renderNode.setAmbientShadowColor(color);
    }
}
