package androidx.compose.ui.graphics;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class F {
    /**
     * The id is fixed, so every call describes the same channel.
     */
    public static NotificationChannel b(String name) {
        return new NotificationChannel("playcore-assetpacks-service-notification-channel", name, NotificationManager.IMPORTANCE_LOW);
    }

    public static void f() {
    }

    public static void g(NotificationChannel notificationChannel) {
        notificationChannel.setDescription("study_rogress");
    }
}
