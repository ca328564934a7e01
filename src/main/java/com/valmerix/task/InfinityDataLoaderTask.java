/*
 * Runs off the main thread. It builds a request from the session token and the saved category id
 * and calls the subscription-details endpoint synchronously. On a successful reply with a body, it
 * replaces the "infinity_data" row of the infinity table with the reply as JSON. A failed call or
 * a thrown exception is only logged, and the task returns nothing.
 */
package com.valmerix.task;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.valmerix.datamodels.SubscriptionPaymentData;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.sqlite.InfinityDataContract.InfinityDataTable;
import com.valmerix.util.Logger;

import retrofit2.Response;

/**
 * Loads the subscription (Infinity) data of the user's category from the server and keeps it in
 * the local infinity table as the row "infinity_data".
 */
public class InfinityDataLoaderTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final String token;

    public InfinityDataLoaderTask(Context context, String token) {
        // Keeps the application context, so the task does not hold a screen that may close while
        // it runs.
        this.context = context.getApplicationContext();
        this.token = token;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // catId falls back to "0" when no category was saved in the default preferences.
        CommonParams params = new CommonParams.Builder()
                .add("token", token)
                .add("apiKey", "YOUR_API_KEY")
                .add("catid", PreferenceManager.getDefaultSharedPreferences(context).getString("catId", "0"))
                .build();
        try {
            Response<SubscriptionPaymentData> response = RestClient.getNewApiInterface().getSubscriptionDetails(params.getMap()).execute();
            if (response.isSuccessful() && response.body() != null) {
                Uri row = Uri.withAppendedPath(InfinityDataTable.CONTENT_URI, "infinity_data");
                // Deleting before inserting keeps a single row for the key, because the table does
                // not make list_name unique.
                context.getContentResolver().delete(row, null, null);
                ContentValues values = new ContentValues();
                values.put(InfinityDataTable.LIST_NAME, "infinity_data");
                values.put(InfinityDataTable.DATA, new Gson().toJson(response.body()));
                context.getContentResolver().insert(InfinityDataTable.CONTENT_URI, values);
            }
        } catch (Exception e) {
            Logger.log("GetSubscriptionDetails", "Infinity data not loaded: " + e);
        }
        return null;
    }
}
