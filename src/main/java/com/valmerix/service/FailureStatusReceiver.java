/*
 * Posts the payment-failure reminder. It reads "failed_status" and "catId" from the default
 * SharedPreferences, builds an intent to SubscriptionPaymentActivity, and creates the "reminders"
 * channel on Android O and later before notifying. The same -273 serves as both the PendingIntent
 * request code and the notification id, so a newer reminder replaces an older one and its tap
 * target.
 */
package com.valmerix.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.valmerix.activity.SubscriptionPaymentActivity;
import com.valmerix.class6.R;

/**
 * Fires an hour after a failed payment: while "failed_status" is still set, it reminds the user
 * to try again and a tap opens the subscription screen of the saved category.
 */
public class FailureStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key counts as false, so nothing is posted unless a failure was recorded.
        if (!preferences.getBoolean("failed_status", false)) {
            return;
        }
        Intent open = new Intent(context, SubscriptionPaymentActivity.class);
        // With no saved category the screen receives "0".
        open.putExtra("catId", preferences.getString("catId", "0"));
        open.putExtra("source", "Payment Failure Reminder");
        // "reminders" is the same channel id MyNotificationPublisher uses, so both kinds of
        // reminder share one channel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "reminders")
                .setSmallIcon(R.mipmap.notification_large)
                .setContentTitle("Your payment did not go through")
                .setContentText("Tap to try again.")
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, -273, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists changes nothing but its name, so doing it on
        // every broadcast is harmless. Below O the channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("reminders",
                    context.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(-273, builder.build());
    }
}
