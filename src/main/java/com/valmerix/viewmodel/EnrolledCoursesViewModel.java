/*
 * Reads a JSON string saved with AppUtils under a key the caller chooses and decodes it with Gson.
 * getData decodes it as SubscriptionPaymentData under the key from setKey, and getCourses decodes
 * it as a course list under the key from setSource. The key must be set before the getter that
 * uses it.
 */
package com.valmerix.viewmodel;

import android.app.Activity;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmerix.datamodels.Course;
import com.valmerix.datamodels.SubscriptionPaymentData;
import com.valmerix.util.AppUtils;

import java.util.ArrayList;

/**
 * Cached screen data saved with AppUtils.saveString: getData() reads the key set with setKey
 * (e.g. "infinity_data") and gives null when nothing is saved.
 */
public class EnrolledCoursesViewModel {

    private final Activity activity;
    private String key;

    public EnrolledCoursesViewModel(Activity activity) {
        this.activity = activity;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LiveData<SubscriptionPaymentData> getData() {
        String json = AppUtils.getString(activity, key);
        // Every call builds a new MutableLiveData that already holds the value, so it does not
        // follow later saves; an empty or null string gives a null value, and malformed JSON makes
        // Gson throw.
        return new MutableLiveData<>(TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, SubscriptionPaymentData.class));
    }

    private String source;

    public void setSource(String source) {
        this.source = source;
    }

    /** The courses cached under the source's key (e.g. "enrolled_courses"); null when none are. */
    public LiveData<ArrayList<Course>> getCourses() {
        String json = AppUtils.getString(activity, source);
        // The anonymous TypeToken subclass carries the full ArrayList<Course> type past erasure,
        // so Gson builds Course elements rather than plain maps.
        return new MutableLiveData<>(TextUtils.isEmpty(json) ? null : new Gson().fromJson(json,
                new TypeToken<ArrayList<Course>>() {
                }.getType()));
    }
}
