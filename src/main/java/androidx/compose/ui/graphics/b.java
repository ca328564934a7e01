package androidx.compose.ui.graphics;

import android.app.NotificationManager;
import android.graphics.Outline;
import android.graphics.RenderNode;

public final class b {
    /**
     * Lets the named package post notifications for this app. c.f clears it again.
     */
    public static void f(NotificationManager notificationManager) {
        notificationManager.setNotificationDelegate("com.google.android.gms");
    }

    public static void h(RenderNode renderNode, Outline outline) {
        renderNode.setOutline(outline);
    }
}
