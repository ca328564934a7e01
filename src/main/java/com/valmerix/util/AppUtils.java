package com.valmerix.util;

import com.google.firebase.analytics.FirebaseAnalytics;
import android.text.Spanned;
import android.os.Bundle;
import android.net.Uri;
import android.app.Activity;
import android.content.Context;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.valmerix.activity.HomeActivity;
import com.valmerix.activity.JoinNewCourseActivity;
import com.valmerix.class6.R;
import com.valmerix.datamodels.UserData;
import com.valmerix.loading.LoadingDialogHelper;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;

/**
 * Helpers shared by the app's screens.
 */
public class AppUtils {

    private static final String KEY_DARK_MODE = "dark_mode";

    /**
     * Runs at the start of a screen's onCreate: applies the saved dark-mode choice.
     */
    public static void applyTheme(Activity activity) {
        switch (getDarkMode(activity)) {
            case "dark_mode_yes":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case "dark_mode_no":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }
    }

    /** Another name of applyTheme. */
    public static void prepareActivity(Activity activity) {
        applyTheme(activity);
    }

    /** Another name of applyTheme. */
    public static void applyWindowSettings(Activity activity) {
        applyTheme(activity);
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /** The first name to greet with: the signed-in user's, else none. */
    public static String getDefaultName(Context context) {
        UserData userData = UserSession.getInstance(context).getUserData();
        if (userData == null || userData.getName() == null || userData.getName().trim().isEmpty()) {
            return "";
        }
        return userData.getName().trim().split("\\s+")[0];
    }

    /** The text shown while a screen's content loads. */
    public static CharSequence getPlaceholder(Context context) {
        return context.getString(R.string.loading_placeholder);
    }

    /** Remembers that this device has signed in an account. */
    public static void markLoggedIn(Activity activity) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("logged_in", true).apply();
    }

    /** Opens a link (an app deep link or a web page) with whatever handles it. */
    public static void openDeepLink(Uri uri, Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Logger.log("AppUtils", "No app opens " + uri);
        }
    }

    /** Another name of openDeepLink. */
    public static void openLink(Uri uri, Activity activity) {
        openDeepLink(uri, activity);
    }

    public static void hideKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static String getDarkMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_DARK_MODE, "dark_mode_system");
    }

    public static void setDarkMode(Context context, String mode) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_DARK_MODE, mode).apply();
    }

    /**
     * Signs a Google account in on the server, saves the session and opens the next screen.
     */
    public static void loginWithGoogleAccount(Activity activity, String email, String name, String googleId,
                                              String idToken, String avatar, boolean fromOneTap) {
        CommonParams params = new CommonParams.Builder().add("apiKey", "YOUR_API_KEY").add("email", email)
                .add("name", name).add("googleId", googleId).add("idToken", idToken).add("avatar", avatar).build();
        LoadingDialogHelper.show(activity);
        RestClient.getNewApiInterface().loginWithGoogle(params.getMap())
                .enqueue(new LoginResolver(activity, "LoginWithGoogle", params.toString()));
    }

    /** Signs in with a saved email and password (One Tap), saves the session and opens the next screen. */
    public static void loginWithPassword(Activity activity, String email, String password) {
        CommonParams params = new CommonParams.Builder().add("apiKey", "YOUR_API_KEY").add("email", email)
                .add("password", password).build();
        LoadingDialogHelper.show(activity);
        RestClient.getNewApiInterface().loginWithPassword(params.getMap())
                .enqueue(new LoginResolver(activity, "LoginWithPassword", "email=" + email));
    }

    /** The One Tap sign-in sheet was closed without a choice. */
    public static void onOneTapDialogClosed(Activity activity) {
        LoadingDialogHelper.dismiss();
    }

    /**
     * Saves the signed-in user and opens the next screen: a new account goes on to choosing its
     * courses, a known one to the home screen.
     */
    public static void onSignedIn(Activity activity, UserData userData) {
        UserSession.getInstance(activity).setUserData(userData);
        activity.startActivity(new Intent(activity, userData.isNewUser() ? JoinNewCourseActivity.class : HomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    /** The reply to a sign-in call. */
    public static class LoginResolver extends ResponseResolver<UserData> {

        public LoginResolver(Activity activity, String apiName, String requestInfo) {
            super(activity, apiName, requestInfo);
        }

        @Override
        public void success(UserData userData) {
            LoadingDialogHelper.dismiss();
            onSignedIn(activity, userData);
        }

        @Override
        public void failure(APIError error) {
            LoadingDialogHelper.dismiss();
            Toast.makeText(activity, error.getMessage() == null ? activity.getString(R.string.something_went_wrong)
                    : error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isNumeric(String text) {
        return text != null && text.matches("-?\\d+(\\.\\d+)?");
    }

    public static String getLoadingText(Context context) {
        return "Loading\u2026";
    }

    public static void logScreenView(Activity activity, String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    public static void trackEvent(Activity activity, String event) {
        FirebaseAnalytics.getInstance(activity).logEvent(event.replaceAll("[^A-Za-z0-9_]", "_"), null);
    }

    /** Saves a string in the default preferences (read back by key, e.g. "infinity_data"). */
    public static void saveString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void openUri(Uri uri, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    /** Another name of getDarkMode: "dark_mode_yes", "dark_mode_no" or "dark_mode_system". */
    public static String getDarkModeSetting(Context context) {
        return getDarkMode(context);
    }

    /** Another name of getDarkMode, as the feedback text reports it. */
    public static String getMode(Context context) {
        return getDarkMode(context);
    }

    /** The part of the text between start and end with the surrounding whitespace cut off. */
    public static CharSequence trimSpanned(Spanned spanned, int start, int end) {
        while (start < end && Character.isWhitespace(spanned.charAt(start))) {
            start++;
        }
        while (end > start && Character.isWhitespace(spanned.charAt(end - 1))) {
            end--;
        }
        return spanned.subSequence(start, end);
    }

    /** "Includes: 3 Docs, 2 Tests, 5 Videos", leaving out the zero counts. */
    public static String getContentCountText(String docs, String quizzes, String videos) {
        StringBuilder builder = new StringBuilder();
        String[][] parts = {{docs, "Docs"}, {quizzes, "Tests"}, {videos, "Videos"}};
        for (String[] part : parts) {
            if (part[0] != null && !part[0].isEmpty() && !"0".equals(part[0])) {
                builder.append(builder.length() == 0 ? "" : ", ").append(part[0]).append(" ").append(part[1]);
            }
        }
        return "Includes: " + builder;
    }
}
