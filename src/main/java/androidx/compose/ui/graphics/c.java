package androidx.compose.ui.graphics;

import android.app.NotificationManager;
import android.graphics.RenderNode;
import android.net.ssl.SSLSockets;

import javax.net.ssl.SSLSocket;

public final class c {
    /**
     * Passing null removes any delegate set through b.f.
     */
    public static void f(NotificationManager notificationManager) {
        notificationManager.setNotificationDelegate(null);
    }

    /**
     * The int is a packed ARGB color. It only shows where the node casts a shadow.
     */
    public static void h(RenderNode renderNode, int color) {
        renderNode.setSpotShadowColor(color);
    }

    /**
     * SSLSockets throws IllegalArgumentException for a socket it does not support.
     */
    public static void j(SSLSocket socket) {
        SSLSockets.setUseSessionTickets(socket, true);
    }
}
