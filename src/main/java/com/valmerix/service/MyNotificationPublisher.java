/*
 * Turns an alarm broadcast into a notification. The broadcast carries the target intent as the
 * "intent" extra. A copy of it takes all the broadcast's other extras and flags for starting
 * outside an activity. The copy is wrapped in a PendingIntent keyed by the notification id, and
 * the notification is posted on the shared "reminders" channel. The same id keys both, so two
 * reminders with the same id replace each other's notification and tap target.
 */
package com.valmerix.service;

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
 * Posts a reminder notification when its alarm fires: extras "title", "text" and "intent" (the
 * screen a tap opens, given the broadcast's other extras; "clearTask" opens it in a fresh task),
 * and NOTIFICATION_ID.
 */
public class MyNotificationPublisher extends BroadcastReceiver {

    public static final String NOTIFICATION_ID = "notification_id";
    private static final String CHANNEL_ID = "reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a target intent nothing is posted.
        Intent open = intent.getParcelableExtra("intent");
        if (open == null) {
            return;
        }
        // Copies the intent so the parcelled original is left unchanged.
        Intent target = new Intent(open);
        if (intent.getExtras() != null) {
            // All extras ride along, including title, text, notification_id and clearTask.
            // Removing "intent" keeps the target from carrying a copy of itself.
            target.putExtras(intent.getExtras());
            target.removeExtra("intent");
        }
        // Required to start an activity from a receiver's context.
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.getBooleanExtra("clearTask", false)) {
            // With NEW_TASK, CLEAR_TASK empties the task before the screen opens.
            target.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // Defaults to 687, the request code AutoEnrollReceiver cancels its alarm with.
        int id = intent.getIntExtra(NOTIFICATION_ID, 687);
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, target,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On O and later a notification needs an existing channel. Re-creating it each time only
        // updates its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("text"))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(intent.getStringExtra("text")))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
