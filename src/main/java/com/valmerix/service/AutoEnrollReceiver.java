/*
 * Runs when the category screen's fallback alarm fires. It builds the enrol request from the
 * broadcast extras, keeps the receiver alive with goAsync() and posts Enroll_CategoryCourses. On a
 * 2xx reply it saves the category through PostEnrollTask.saveCategory and cancels the
 * MyNotificationPublisher alarm with request code 687. Any other reply or a failure only logs, and
 * nothing retries.
 */
package com.valmerix.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valmerix.asynctask.PostEnrollTask;
import com.valmerix.datamodels.StatusMessage;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.util.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fallback alarm of the category screen: enrols the user in the category ("catId", with the
 * session "token" saved when it was set) when the user did not proceed there; on success the
 * category becomes the user's, as after Proceed.
 */
public class AutoEnrollReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "token" or "catId" extra is sent as "", because CommonParams turns null into
        // an empty string.
        CommonParams params = new CommonParams.Builder().add("token", intent.getStringExtra("token"))
                .add("apiKey", "YOUR_API_KEY").add("catId", intent.getStringExtra("catId")).build();
        // goAsync() lets the broadcast outlive onReceive until finish(). Both callbacks must call
        // finish(), or the system treats the broadcast as still running.
        PendingResult pending = goAsync();
        RestClient.getNewApiInterface().enrollCategoryCourses(params.getMap()).enqueue(new Callback<StatusMessage>() {
            @Override
            public void onResponse(Call<StatusMessage> call, Response<StatusMessage> response) {
                Logger.log("AutoEnrollReceiver", "Enroll_CategoryCourses " + intent.getStringExtra("catName") + ": HTTP " + response.code());
                // Only the HTTP status is checked; the StatusMessage body is not read.
                if (response.isSuccessful()) {
                    // As Proceed's success: the category is the user's, and its reminder is no longer due.
                    PostEnrollTask.saveCategory(context, intent);
                    AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // cancel() finds the alarm by request code 687 and the MyNotificationPublisher
                    // component; extras are not part of the match. 687 is also
                    // MyNotificationPublisher's default notification id.
                    alarms.cancel(PendingIntent.getBroadcast(context, 687, new Intent(context, MyNotificationPublisher.class), PendingIntent.FLAG_UPDATE_CURRENT));
                }
                pending.finish();
            }

            @Override
            public void onFailure(Call<StatusMessage> call, Throwable t) {
                // Nothing is saved or rescheduled, so the category stays unenrolled until the user
                // acts.
                Logger.log("AutoEnrollReceiver", "Enroll_CategoryCourses failed: " + t);
                pending.finish();
            }
        });
    }
}
