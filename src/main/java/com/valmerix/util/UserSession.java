/*
 * Stores the signed-in user as one Gson JSON string under user_data in private preferences, and
 * decodes it again on every read. When no user is stored, the name, token and group getters give
 * an empty string and the id getter gives 0.
 */
package com.valmerix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.valmerix.datamodels.UserData;

/**
 * The signed-in user, kept as JSON in the "user_session" preferences.
 */
public class UserSession {

    private static final String PREFS = "user_session";
    private static final String KEY_USER = "user_data";

    private final SharedPreferences prefs;

    public UserSession(Context context) {
        // The application context is used, so a session made from an activity never holds on to
        // that activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static UserSession getInstance(Context context) {
        // Makes a new instance on each call; all instances read the same preferences file and so
        // see the same user.
        return new UserSession(context);
    }

    public UserData getUserData() {
        String json = prefs.getString(KEY_USER, null);
        // Each call parses the stored JSON again, so the returned object is a new one, and
        // changing it does not change what is stored.
        return json == null ? null : new Gson().fromJson(json, UserData.class);
    }

    public void setUserData(UserData userData) {
        // apply() writes to disk in the background, but the shared in-memory preferences are
        // updated at once, so a getUserData right after already sees the new user.
        prefs.edit().putString(KEY_USER, new Gson().toJson(userData)).apply();
    }

    public String getToken() {
        UserData userData = getUserData();
        return userData == null || userData.getToken() == null ? "" : userData.getToken();
    }

    public long getUserId() {
        UserData userData = getUserData();
        return userData == null ? 0 : userData.getUserId();
    }

    public void clear() {
        // Removes every key in the user_session file, not only user_data.
        prefs.edit().clear().apply();
    }

    /** Another name of getUserData. */
    public UserData getUser() {
        return getUserData();
    }

    /** Another name of setUserData. */
    public void saveUserData(UserData userData) {
        setUserData(userData);
    }

    public String getUserName() {
        UserData userData = getUserData();
        return userData == null || userData.getName() == null ? "" : userData.getName();
    }

    /** The kind of user (e.g. student), as the analytics name the profile screen. */
    public String getUserGroup() {
        UserData userData = getUserData();
        return userData == null || userData.getUserGroup() == null ? "" : userData.getUserGroup();
    }
}
