/*
 * Posts the profile reminder when its broadcast arrives. It makes sure the app's notification
 * channel exists, then builds a tap intent that opens HomeActivity with tab_index 2.
 * NOTIFICATION_ID serves as both the PendingIntent request code and the notification id, so a
 * repeated reminder replaces the earlier one instead of stacking.
 */
package com.valmerix.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.valmerix.activity.HomeActivity;
import com.valmerix.class6.R;
import com.valmerix.util.AppUtils;

/**
 * The profile-completion reminder the home screen schedules: posts a notification that opens the
 * home screen's profile page.
 */
public class EditProfileReminder extends BroadcastReceiver {

    private static final int NOTIFICATION_ID = 6434;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.createNotificationChannel(context);
        // NEW_TASK is required when starting an activity from a receiver's context. With
        // SINGLE_TOP, a HomeActivity already on top receives the intent in onNewIntent instead of
        // being created again.
        Intent open = new Intent(context, HomeActivity.class).putExtra("tab_index", 2)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT makes a PendingIntent already held under this request code take the
        // new extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, AppUtils.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_valmerix_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.profile_reminder))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no NotificationManager the reminder is silently dropped.
        if (manager != null) {
            manager.notify(NOTIFICATION_ID, builder.build());
        }
    }
}
