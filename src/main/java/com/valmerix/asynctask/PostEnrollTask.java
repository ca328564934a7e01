/*
 * Works in two phases. The constructor, on the calling thread, copies the category extras into the
 * default shared preferences. Execution then deletes every row behind the course content URI on a
 * background thread. Only the application context is kept, so the running task holds no reference
 * to the activity.
 */
package com.valmerix.asynctask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.valmerix.sqlite.DbContract;
import com.valmerix.util.Logger;

/**
 * After an enrolment: keeps the enrolled category (the "catId"/"catName" extras of the screen that
 * ran it) as the user's category, and drops the courses kept offline (CourseProvider), which are out
 * of date, so the course screens load them again from the server.
 */
public class PostEnrollTask extends AsyncTask<Void, Void, Void> {

    private final Context context;

    public PostEnrollTask(Activity activity) {
        this.context = activity.getApplicationContext();
        // This runs at construction, before execute, so the category is saved even if the task is
        // never executed.
        saveCategory(context, activity.getIntent());
    }

    /** Keeps the intent's "catId"/"catName" as the user's category, when it names one. */
    public static void saveCategory(Context context, Intent intent) {
        // getStringExtra returns null for a missing extra; TextUtils.isEmpty rejects both null and
        // an empty string, so neither overwrites a category already saved.
        String catId = intent.getStringExtra("catId");
        if (!TextUtils.isEmpty(catId)) {
            // catName is written together with catId; a missing catName removes any stored value,
            // and apply commits the edit asynchronously.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("catId", catId)
                    .putString("catName", intent.getStringExtra("catName")).apply();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Null selection arguments delete all rows behind the URI.
            context.getContentResolver().delete(DbContract.CourseDbContract.CONTENT_URI, null, null);
        } catch (RuntimeException e) {
            Logger.log("PostEnrollTask", "Could not clear the offline courses: " + e);
        }
        return null;
    }
}
