package com.valmerix.asynctask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.valmerix.sqlite.DbContract;
import com.valmerix.util.Logger;

/**
 * After an enrolment the courses kept offline (CourseProvider) are out of date: drops them, so the
 * course screens load them again from the server.
 */
public class PostEnrollTask extends AsyncTask<Void, Void, Void> {

    private final Context context;

    public PostEnrollTask(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            context.getContentResolver().delete(DbContract.CourseDbContract.CONTENT_URI, null, null);
        } catch (RuntimeException e) {
            Logger.log("PostEnrollTask", "Could not clear the offline courses: " + e);
        }
        return null;
    }
}
