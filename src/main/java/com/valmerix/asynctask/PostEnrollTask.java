package com.valmerix.asynctask;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.valmerix.sqlite.OfflineContentContract;
import com.valmerix.util.Logger;

/**
 * After an enrolment the local copy of the user's courses is out of date: drops it, so the home
 * screen loads the courses again from the server.
 */
public class PostEnrollTask extends AsyncTask<Void, Void, Void> {

    private final Context context;

    public PostEnrollTask(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            context.getContentResolver().delete(Uri.withAppendedPath(OfflineContentContract.EnrolledCourses.uri, "courses"), null, null);
        } catch (RuntimeException e) {
            Logger.log("PostEnrollTask", "Could not clear the enrolled courses: " + e);
        }
        return null;
    }
}
