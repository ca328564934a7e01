package androidx.compose.ui.graphics;

import android.app.NotificationChannel;

public final class F {
    /**
     * Importance 2 is IMPORTANCE_LOW. The id is fixed, so every call describes the same channel.
     */
    public static NotificationChannel b(String str) {
        return new NotificationChannel("playcore-assetpacks-service-notification-channel", str, 2);
    }

    public static void f() {
    }

    public static void g(NotificationChannel notificationChannel) {
        notificationChannel.setDescription("study_rogress");
    }
}
