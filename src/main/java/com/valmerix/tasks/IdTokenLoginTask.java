/*
 * Exchanges a One Tap ID token for the user's data. doInBackground makes the blocking sign-in call
 * and turns every failure into null. onPostExecute then runs on the main thread: it either hands
 * the user to AppUtils.onSignedIn, which stores the session and replaces the task with the next
 * screen, or it shows a short error toast.
 */
package com.valmerix.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.valmerix.datamodels.UserData;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.util.AppUtils;
import com.valmerix.util.Logger;

import retrofit2.Response;

/**
 * Signs in on the server with a Google ID token from One Tap, then saves the session and opens
 * the next screen.
 */
public class IdTokenLoginTask extends AsyncTask<Void, Void, UserData> {

    private final Activity activity;
    private final String idToken;

    public IdTokenLoginTask(Activity activity, String idToken) {
        this.activity = activity;
        this.idToken = idToken;
    }

    @Override
    protected UserData doInBackground(Void... voids) {
        CommonParams params = new CommonParams.Builder().add("apiKey", "YOUR_API_KEY").add("idToken", idToken).build();
        try {
            Response<UserData> response = RestClient.getNewApiInterface().loginWithGoogleIdToken(params.getMap()).execute();
            // An unsuccessful HTTP status counts as failure, and so does a successful one with an
            // empty body, since both give null.
            return response.isSuccessful() ? response.body() : null;
        } catch (Exception e) {
            Logger.log("IdTokenLoginTask", "Failure: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(UserData userData) {
        if (userData != null) {
            AppUtils.onSignedIn(activity, userData);
        } else {
            android.widget.Toast.makeText(activity, com.valmerix.class6.R.string.something_went_wrong,
                    android.widget.Toast.LENGTH_SHORT).show();
        }
    }
}
