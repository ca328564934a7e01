package com.valmerix.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.valmerix.class6.R;

/**
 * Posts a reminder set with AlarmManager: extras "title", "text", "icon", the Intent to open on a
 * tap ("intent") and the notification id (NOTIFICATION_ID).
 */
public class MyNotificationPublisher extends BroadcastReceiver {

    public static final String NOTIFICATION_ID = "notification_id";
    static final String CHANNEL_ID = "reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent open = intent.getParcelableExtra("intent");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(intent.getIntExtra("icon", R.mipmap.notification_large))
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("text"))
                .setAutoCancel(true);
        if (open != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, intent.getIntExtra(NOTIFICATION_ID, 0), open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        notify(context, intent.getIntExtra(NOTIFICATION_ID, 0), builder.build());
    }

    static void notify(Context context, int id, Notification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Reminders", NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(id, notification);
    }
}
