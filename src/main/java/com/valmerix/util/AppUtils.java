/*
 * Gathers static helpers shared by the app's screens, with no instance state of their own. They
 * cover reading and applying the dark-mode preference, Google and password sign-in that end in
 * onSignedIn, and analytics events. They also cover the notification channel and streak reminder,
 * the streak day cache in "pref_streak_cache" and its upload, a small key/value store over the
 * infinity table, and clearing the user's alarms, preferences and cache files. Shared state lives
 * only in SharedPreferences, the infinity table and system services, so any screen can call in.
 * Sign-in and streak uploads are asynchronous and answer through ResponseResolver callbacks.
 */
package com.valmerix.util;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import android.text.Spanned;
import android.os.Bundle;
import android.net.Uri;
import android.app.Activity;
import android.content.IntentSender;
import android.content.Context;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.valmerix.datamodels.contentPage.ContentPageList;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.text.Html;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.valmerix.activity.HomeActivity;
import com.valmerix.activity.JoinNewCourseActivity;
import com.valmerix.activity.SplashActivity;
import com.valmerix.class6.R;
import com.valmerix.datamodels.StatusMessage;
import com.valmerix.datamodels.UserData;
import com.valmerix.loading.LoadingDialogHelper;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.sqlite.InfinityDataContract.InfinityDataTable;

/**
 * Helpers shared by the app's screens.
 */
public class AppUtils {

    /**
     * Default-preferences key of the dark-mode choice; its values are "dark_mode_yes",
     * "dark_mode_no" and, by default, "dark_mode_system".
     */
    private static final String KEY_DARK_MODE = "dark_mode";

    /**
     * Runs at the start of a screen's onCreate: applies the saved dark-mode choice.
     */
    public static void applyTheme(Activity activity) {
        // Any value other than the two explicit ones, the default "dark_mode_system" included,
        // follows the system setting; setDefaultNightMode applies to the whole app, not only to
        // this activity.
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

    /**
     * FROM_HTML_MODE_LEGACY separates block elements with two newlines, the older rendering.
     */
    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /** The first name to greet with: the signed-in user's, else none. */
    public static String getDefaultName(Context context) {
        UserData userData = UserSession.getInstance(context).getUserData();
        // A missing user, a null name and a blank name all give the empty string rather than null.
        if (userData == null || userData.getName() == null || userData.getName().trim().isEmpty()) {
            return "";
        }
        // Splits on runs of whitespace after trimming, so "  First  Last " gives "First".
        return userData.getName().trim().split("\\s+")[0];
    }

    /** The text shown while a screen's content loads. */
    public static CharSequence getPlaceholder(Context context) {
        return context.getString(R.string.loading_placeholder);
    }

    /** Remembers that this device has signed in an account. */
    public static void markLoggedIn(Activity activity) {
        // Stored as "logged_in" in the default preferences; no method here clears it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("logged_in", true).apply();
    }

    /** Opens a link (an app deep link or a web page) with whatever handles it. */
    public static void openDeepLink(Uri uri, Activity activity) {
        try {
            // A link that no app can open is only logged, and the caller is not told.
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
        // The system service can be null, and then the keyboard call is skipped.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        // Focus comes first, because showSoftInput acts on the view that has input focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Another name of applyTheme. */
    public static void setupActivity(Activity activity) {
        applyTheme(activity);
    }

    /** Logs the opening of a document or video: the screen it was opened from and its type. */
    public static void trackContentOpen(Context context, String screen, String contentType) {
        // Same event name and keys as logContentOpen, so both feed one analytics event.
        Bundle bundle = new Bundle();
        bundle.putString("screen", screen);
        bundle.putString("content_type", contentType);
        FirebaseAnalytics.getInstance(context).logEvent("content_open", bundle);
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
        // fromOneTap is not sent; the server gets the account fields and the ID token. The loading
        // dialog shown here is dismissed by LoginResolver on either outcome.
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
        // The request info given to the resolver holds only the email.
        RestClient.getNewApiInterface().loginWithPassword(params.getMap())
                .enqueue(new LoginResolver(activity, "LoginWithPassword", "email=" + email));
    }

    /** The One Tap sign-in sheet was closed without a choice. */
    public static void onOneTapDialogClosed(Activity activity) {
        // Only the loading dialog goes; the activity is not finished, so another sign-in attempt
        // can follow.
        LoadingDialogHelper.dismiss();
    }

    /**
     * Saves the signed-in user and opens the next screen: a new account goes on to choosing its
     * courses, a known one to the home screen.
     */
    public static void onSignedIn(Activity activity, UserData userData) {
        // The session is stored before the next screen starts, so that screen can read the user at
        // once.
        UserSession.getInstance(activity).setUserData(userData);
        // A new account's course selection sets its reminder (JoinNewCourseActivity reads the extra only when
        // the intent carries extras).
        activity.startActivity(new Intent(activity, userData.isNewUser() ? JoinNewCourseActivity.class : HomeActivity.class)
                .putExtra("category_notification", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Together with CLEAR_TASK, which removes the old task, this means Back cannot return to
        // the sign-in screen.
        activity.finish();
    }

    /** True when Google Play services, which runs Google sign-in, is on the device and usable. */
    public static boolean isGoogleSignInAvailable(Context context) {
        // Any other ConnectionResult, such as Play services being outdated or disabled, counts as
        // unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    // --- notifications ---

    /** Notes a notification's event for the signed-in user (token) in the app's log. */
    public static void trackNotificationEvent(String event, String token) {
        Logger.log("Notification_Event", event);
    }

    /** Logs the opening of a content from a push notification (its type). */
    public static void trackContentPush(Context context, String source, String contentType) {
        // The capitalised event and key names, unlike trackContentOpen's, make this a separate
        // analytics event.
        Bundle bundle = new Bundle();
        bundle.putString("Source", source);
        bundle.putString("Content_Type", contentType);
        FirebaseAnalytics.getInstance(context).logEvent("Content_Push", bundle);
    }

    /**
     * The three push trackers share logEvent with the key "Source" and differ only in the event
     * name.
     */
    public static void trackProfilePushNotification(Context context, String source) {
        logEvent(context, "Profile_Push", "Source", source);
    }

    public static void trackPushNotification(Context context, String source) {
        logEvent(context, "Question_Push", "Source", source);
    }

    public static void trackTestPushNotification(Context context, String source) {
        logEvent(context, "Test_Push", "Source", source);
    }

    /** An intent that opens the link, or null when nothing on the device handles it. */
    public static Intent getDeepLinkIntent(Uri uri, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // resolveActivity gives null when no installed activity accepts ACTION_VIEW for the
        // address, so callers can skip the link instead of catching ActivityNotFoundException.
        return intent.resolveActivity(context.getPackageManager()) == null ? null : intent;
    }

    /** Whether this app's process is the one in the foreground. */
    public static boolean isAppInForeground(Context context) {
        android.app.ActivityManager manager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list may be null, which counts as not in the foreground.
        java.util.List<android.app.ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (android.app.ActivityManager.RunningAppProcessInfo process : processes) {
                // The process name must equal the package name, so only the app's main process
                // counts, not a separately named one.
                if (process.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && context.getPackageName().equals(process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    // --- course ---

    /** Logs a tap on a content (its type) from the named place. */
    public static void logContentClick(Context context, String source, String contentType) {
        // Same event shape as trackContentPush, with the event name "Content_Click".
        Bundle bundle = new Bundle();
        bundle.putString("Source", source);
        bundle.putString("Content_Type", contentType);
        FirebaseAnalytics.getInstance(context).logEvent("Content_Click", bundle);
    }

    /** Logs a tap on a share button of the named place. */
    public static void logShareClick(Context context, String source) {
        Bundle bundle = new Bundle();
        bundle.putString("Source", source);
        FirebaseAnalytics.getInstance(context).logEvent("Share_Click", bundle);
    }

    /** Logs a tap on a subscription (Infinity) offer of the named place. */
    public static void logInfinityClick(Context context, String source) {
        Bundle bundle = new Bundle();
        bundle.putString("Source", source);
        FirebaseAnalytics.getInstance(context).logEvent("Infinity_Click", bundle);
    }

    /** Notes which screen and subject are shown, for the logs. */
    public static void logScreenInfo(Activity activity, String info) {
        // Logged with the activity's simple class name as the tag.
        Logger.info(activity.getClass().getSimpleName(), info);
    }

    /**
     * Shows a coach-mark card until its "Done" was pressed once (key true in the "show_demo"
     * preferences).
     */
    public static void showDemo(Activity activity, View card, String key) {
        SharedPreferences demoPrefs = activity.getSharedPreferences("show_demo", Context.MODE_PRIVATE);
        // A missing key reads false, so a card shows until its key is set to true.
        card.setVisibility(demoPrefs.getBoolean(key, false) ? View.GONE : View.VISIBLE);
    }

    /** Opens this app's page in the Play Store app, or in the browser without it. */
    public static void openPlayStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // The market: scheme reaches the Play Store app; with no app for it, openLink opens
            // the web page instead, and it only logs if that fails too.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            openLink(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName), activity);
        }
    }

    /** The text shown while a screen loads. */
    public static String getLoadingMessage(Context context) {
        return getPlaceholder(context).toString();
    }

    /** True for a whole number such as "42" or "-7". */
    public static boolean isNumeric(String text) {
        // Digits only, with an optional leading minus: "42" and "-7" pass, while "+7", "4.2", ""
        // and null fail. There is no range check, so a number too long for int or long still
        // passes.
        return text != null && text.matches("-?\\d+");
    }

    /** "Includes: 3 Documents, 2 Tests, 1 Video": the non-zero counts of a course. */
    public static String getIncludesText(String documents, String tests, String videos) {
        // Counts are strings and printed as given, and empty, null and "0" are left out. Documents
        // "3", tests "0" and videos "1" give "Includes: 3 Documents, 1 Video"; all zero gives
        // "Includes: " alone.
        StringBuilder text = new StringBuilder();
        appendCount(text, documents, "Document");
        appendCount(text, tests, "Test");
        appendCount(text, videos, "Video");
        return "Includes: " + text;
    }

    private static void appendCount(StringBuilder text, String count, String noun) {
        if (TextUtils.isEmpty(count) || "0".equals(count)) {
            return;
        }
        // The comma goes only before the second and later entries.
        if (text.length() > 0) {
            text.append(", ");
        }
        // Only exactly "1" is singular: "1" gives "1 Test" and "2" gives "2 Tests".
        text.append(count).append(' ').append(noun).append("1".equals(count) ? "" : "s");
    }

    /**
     * Fills the subscription (Infinity) banner of a screen for a category: the text layout shown,
     * the picture banner hidden.
     */
    public static void setupInfinityBanner(Activity activity, LinearLayout bannerLayout, TextView mainText, TextView subText,
                                           TextView subText2, ImageView logo, ImageView bannerImage, TextView startText,
                                           String catName) {
        // Sets every view's visibility and text on each call, so it overrides whatever the layout
        // or an earlier call left.
        bannerLayout.setVisibility(View.VISIBLE);
        bannerImage.setVisibility(View.GONE);
        logo.setVisibility(View.VISIBLE);
        mainText.setText(activity.getString(R.string.infinity_banner_title));
        subText.setText(activity.getString(R.string.infinity_banner_subtitle));
        // catName fills the format argument of the category string.
        subText2.setText(activity.getString(R.string.infinity_banner_category, catName));
        startText.setText(activity.getString(R.string.infinity_banner_start));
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
            // A null message falls back to the generic string, so the toast still shows text.
            Toast.makeText(activity, error.getMessage() == null ? activity.getString(R.string.something_went_wrong)
                    : error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public static String getLoadingText(Context context) {
        // Fixed English text ending in an ellipsis character; unlike getLoadingMessage, it does
        // not come from resources.
        return "Loading\u2026";
    }

    public static void logScreenView(Activity activity, String screenName) {
        Bundle bundle = new Bundle();
        // Sends the library's standard screen_view event with the name as its screen_name
        // parameter.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    public static void trackEvent(Activity activity, String event) {
        // Analytics event names take only letters, digits and underscores, so every other
        // character becomes "_": "Open Test" is sent as "Open_Test".
        FirebaseAnalytics.getInstance(activity).logEvent(event.replaceAll("[^A-Za-z0-9_]", "_"), null);
    }

    /**
     * Saves a named list (e.g. "infinity_data") in the local list table, InfinityDataTable, where
     * HomeActivity's sync looks for it and InfinityDataLoaderTask keeps it; read back by getString.
     */
    public static void saveString(Context context, String key, String value) {
        Uri table = InfinityDataTable.CONTENT_URI;
        // Deleting before inserting leaves one row per key, since list_name is not unique in the
        // table; the delete addresses the row by the key as the second path segment.
        context.getContentResolver().delete(Uri.withAppendedPath(table, key), null, null);
        ContentValues values = new ContentValues();
        values.put(InfinityDataTable.LIST_NAME, key);
        values.put(InfinityDataTable.DATA, value);
        context.getContentResolver().insert(table, values);
    }

    public static String getString(Context context, String key) {
        Uri row = Uri.withAppendedPath(InfinityDataTable.CONTENT_URI, key);
        // Only the data column is requested, so it sits at index 0.
        try (Cursor cursor = context.getContentResolver().query(row,
                new String[]{InfinityDataTable.DATA}, null, null, null)) {
            // A missing row or a null cursor gives ""; a row whose data is null gives null.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : "";
        }
    }

    public static void openUri(Uri uri, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Unlike openDeepLink, an unhandled link is checked for first and then dropped silently,
        // without a log.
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
        // start and end index into spanned, with end exclusive, and both loops stop when they
        // meet, so all-whitespace text gives an empty sequence. For "  ab " with 0 and 5, start
        // moves to 2 and end to 4, which gives "ab" with its spans.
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
        // Pairs each count with its label, and the labels stay plural whatever the count. Docs
        // "3", quizzes null and videos "5" give "Includes: 3 Docs, 5 Videos".
        String[][] parts = {{docs, "Docs"}, {quizzes, "Tests"}, {videos, "Videos"}};
        for (String[] part : parts) {
            if (part[0] != null && !part[0].isEmpty() && !"0".equals(part[0])) {
                builder.append(builder.length() == 0 ? "" : ", ").append(part[0]).append(" ").append(part[1]);
            }
        }
        return "Includes: " + builder;
    }

    // --- tests and quizzes ---

    /** The channel of the level-up and streak notifications. */
    public static final String NOTIFICATION_CHANNEL_ID = "6432";
    /**
     * A fixed notification id, so each streak reminder replaces the one before and
     * clearStreakReminder can cancel it.
     */
    private static final int STREAK_REMINDER_ID = 6433;

    public static boolean isChannelEnabled(Context context, String channelId) {
        // Before Android O there are no channels, so the app-wide notification switch decides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager == null ? null : manager.getNotificationChannel(channelId);
        // A channel never created reads as null and counts as disabled, as does one the user set
        // to no importance.
        return channel != null && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // Creating a channel with an existing id keeps the user's settings for it.
                manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }

    private static void logEvent(Context context, String event, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }

    /** Another name of logInfinityClick. */
    public static void logSubscriptionClick(Context context, String source) {
        logInfinityClick(context, source);
    }

    public static void logTestStart(Context context, String testName) {
        logEvent(context, "test_start", "test_name", testName);
    }

    /**
     * Same event as trackContentOpen, under a second name.
     */
    public static void logContentOpen(Context context, String screen, String contentType) {
        Bundle bundle = new Bundle();
        bundle.putString("screen", screen);
        bundle.putString("content_type", contentType);
        FirebaseAnalytics.getInstance(context).logEvent("content_open", bundle);
    }

    /**
     * Notes the course item that comes after the one open as the user's next content: HomeActivity
     * reads "next_content" (default preferences) for its level-up reminder. Nothing is opened here.
     */
    public static void openContentPage(Activity activity, ContentPageList next) {
        // Gson writes the whole item as JSON under "next_content"; a null item is written as the
        // text "null".
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("next_content", new Gson().toJson(next)).apply();
    }

    /** The course's last item is open: no next content is left, so the reminder opens LevelActivity. */
    public static void openHome(Activity activity) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("next_content").apply();
    }

    private static SharedPreferences streakPrefs(Context context) {
        // Private preferences file that holds the cached streak day, its seconds, the last studied
        // day and the sent flags.
        return context.getSharedPreferences("pref_streak_cache", Context.MODE_PRIVATE);
    }

    /** Keeps the day's study time (seconds) under its day key. */
    public static void saveStreak(Context context, String date, long seconds) {
        // Only one day is kept: a call for a new date replaces the previous date and its seconds.
        streakPrefs(context).edit().putString("streak_date", date).putLong("streak_duration", seconds).apply();
    }

    /** Shows how many minutes of study are left for today's streak goal. */
    public static void showStreakReminder(Context context, int minutesLeft) {
        // A missing channel is created here. A channel the user turned off also gets passed to
        // createNotificationChannel, which keeps that choice in place.
        if (!isChannelEnabled(context, NOTIFICATION_CHANNEL_ID)) {
            createNotificationChannel(context);
        }
        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_valmerix_notification)
                .setContentTitle("Keep your streak going")
                .setContentText(minutesLeft + " more minutes of study today completes your streak")
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(STREAK_REMINDER_ID, builder.build());
        }
    }

    /**
     * Cancels by the same fixed id that showStreakReminder uses; nothing happens when no reminder
     * is shown.
     */
    public static void clearStreakReminder(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(STREAK_REMINDER_ID);
        }
    }

    /** A new streak day begins: the day that ended (date) is kept as the last one studied. */
    public static void resetStreak(Context context, java.util.Date date) {
        // The day is stored as text under "streak_last_day", formatted with
        // DateFormats.dateFormat.
        streakPrefs(context).edit().putString("streak_last_day", com.valmerix.constants.DateFormats.dateFormat.format(date)).apply();
    }

    /** Sends the day's first study time to the server (SaveStreakData); its flag is set once sent. */
    public static void callStreakFirstOpen(Context context, java.util.Date date) {
        postStreakDay(context, date, "streak_complete_first_open_call");
    }

    /** The day's goal is reached: the day's time goes to the server once (its flag). */
    public static void callStreakCompleteApi(Context context, java.util.Date date) {
        postStreakDay(context, date, "streak_complete_api_call");
    }

    /** Sends the cached day's study time to the server. */
    public static void syncStreak(Context context) {
        try {
            // With no cached date the empty string reaches parse, which throws ParseException, so
            // nothing is sent.
            postStreakDay(context, com.valmerix.constants.DateFormats.dateFormat.parse(streakPrefs(context).getString("streak_date", "")), null);
        } catch (java.text.ParseException e) {
            Logger.log("SaveStreakData", "No streak day cached");
        }
    }

    /** Posts the cached study seconds for day to SaveStreakData; on success sets flag (if any). */
    private static void postStreakDay(Context context, java.util.Date day, final String flag) {
        // The success callback may run after the caller is gone, so it writes through the
        // application context.
        final Context appContext = context.getApplicationContext();
        // The server date is formatted with API_DATE_FORMAT. readtime is always the single cached
        // duration, 0 when none was saved, whatever day is passed in.
        CommonParams params = new CommonParams.Builder()
                .add("token", UserSession.getInstance(context).getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("date", com.valmerix.constants.DateFormats.API_DATE_FORMAT.format(day))
                .add("readtime", streakPrefs(context).getLong("streak_duration", 0))
                .build();
        // Only an Activity is handed to the resolver; any other context gives it null.
        RestClient.getNewApiInterface().saveStreakData(params.getMap()).enqueue(new ResponseResolver<StatusMessage>(
                context instanceof Activity ? (Activity) context : null, "SaveStreakData", params.toString()) {
            @Override
            public void success(StatusMessage statusMessage) {
                // Without a flag the send is not recorded; failure does nothing, so a flag stays
                // unset after a failed send.
                if (flag != null) {
                    streakPrefs(appContext).edit().putBoolean(flag, true).apply();
                }
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    // --- home ---

    /** Another name of isChannelEnabled. */
    public static boolean isChannelCreated(Context context, String channelId) {
        return isChannelEnabled(context, channelId);
    }

    /** Another name of createNotificationChannel. */
    public static void createNotificationChannels(Context context) {
        createNotificationChannel(context);
    }

    /** Another name of logInfinityClick. */
    public static void trackSubscriptionClick(Context context, String source) {
        logInfinityClick(context, source);
    }

    /** Another name of logContentClick. */
    public static void trackContentClick(Context context, String source, String contentType) {
        logContentClick(context, source, contentType);
    }

    /** Another name of logScreenView. */
    public static void trackScreen(Activity activity, String screenName) {
        logScreenView(activity, screenName);
    }

    public static void trackTestClick(Context context, String source) {
        logEvent(context, "Test_Click", "Source", source);
    }

    public static void trackAppResume(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent("App_Resume", null);
    }

    /** Logs a visit of the home screen's Learn tab, coming from the tab named. */
    public static void trackLearnTabVisit(Context context, String fromTab) {
        logEvent(context, "Learn_Tab_Visit", "From", fromTab);
    }

    public static void trackDiscussTabVisit(Context context, String fromTab) {
        logEvent(context, "Discuss_Tab_Visit", "From", fromTab);
    }

    public static void trackProfileTabVisit(Context context, String fromTab) {
        logEvent(context, "Profile_Tab_Visit", "From", fromTab);
    }

    /** "Level 7". */
    public static CharSequence formatLevel(int level) {
        return "Level " + level;
    }

    /** The kind of network in use ("WIFI", "MOBILE", ...), "NONE" offline. */
    public static String getNetworkType(Context context) {
        // The active network can be null when there is none; a network that exists but is not
        // connected also reads "NONE".
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package not found, and that
            // exception is the not-installed answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Sends the cached study time of that day to the server (before the local streak data goes). */
    public static void saveStreakDate(Context context, java.util.Date date) {
        postStreakDay(context, date, null);
    }

    /** Offers the app's store link to other apps. */
    public static void shareApp(Activity activity) {
        // The store link is built from this package's name and fills the share_app_text format.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                activity.getString(R.string.share_app_text, "https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        // The chooser makes the user pick an app each time instead of using a remembered default.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app)));
    }

    /**
     * The request codes of the reminders the home screen schedules with MyNotificationPublisher:
     * streak (473, 474) and group feature (66546, 33131, 66548, 66549).
     */
    private static final int[] USER_ALARMS = {473, 474, 66546, 33131, 66548, 66549};

    /** Cancels the user's scheduled reminders. */
    public static void clearUserAlarms(Context context) {
        android.app.AlarmManager alarmManager = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int requestCode : USER_ALARMS) {
            // FLAG_NO_CREATE looks up an existing PendingIntent without making one. It finds an
            // alarm only if it was scheduled with the same request code and an intent to
            // MyNotificationPublisher equal under Intent.filterEquals; null means none is pending.
            android.app.PendingIntent pendingIntent = android.app.PendingIntent.getBroadcast(context, requestCode,
                    new Intent(context, com.valmerix.service.MyNotificationPublisher.class), android.app.PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent != null && alarmManager != null) {
                alarmManager.cancel(pendingIntent);
                // Cancelling the PendingIntent as well removes it from the system, so a later
                // FLAG_NO_CREATE lookup finds nothing.
                pendingIntent.cancel();
            }
        }
        // Removed along with the alarms, so the preference no longer says the group reminders are
        // set.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("class_group_notifications_set").apply();
    }

    /** Forgets the user's notification state (the badge's read marks). */
    public static void clearUserNotifications(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("read_all_notifications")
                .remove("notification_viewed").apply();
    }

    /** Deletes the files cached for the user. */
    public static void clearUserCache(Context context) {
        // Only the app's internal cache directory is emptied; the directory itself stays.
        deleteContents(context.getCacheDir());
    }

    private static void deleteContents(java.io.File dir) {
        // listFiles gives null for a plain file or an unreadable directory, which ends the
        // recursion, so a plain file is left to file.delete in the caller's loop.
        java.io.File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (java.io.File file : files) {
            deleteContents(file);
            // Children go first because File.delete fails on a non-empty directory; a failed
            // delete is ignored.
            file.delete();
        }
    }

    /** Forgets the user's next content (the saved plans go with the infinity table). */
    public static void clearUserData(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("next_content").apply();
    }

    /**
     * In-app update check through Play's app-update client: an update on offer starts its flow for
     * request 3554 (the caller's onActivityResult). Without a Play Store the check fails and nothing
     * is offered.
     */
    public static void checkForUpdate(Activity activity) {
        AppUpdateManager manager = AppUpdateManagerFactory.create(activity);
        // The check is asynchronous: its listeners run later, and a failed check is only logged.
        manager.getAppUpdateInfo().addOnSuccessListener(info -> {
            // Only an immediate, blocking update is started; an update that allows just the
            // flexible type is not offered.
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    manager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, 3554);
                } catch (IntentSender.SendIntentException e) {
                    Logger.log("AppUpdate", String.valueOf(e.getMessage()));
                }
            }
        }).addOnFailureListener(e -> Logger.log("AppUpdate", String.valueOf(e.getMessage())));
    }
}
