/*
 * Stores the chosen language code under one preference key and builds contexts whose resources
 * resolve in that language.
 */
package com.valmerix.util;

import android.content.Context;
import android.content.res.Configuration;

import androidx.preference.PreferenceManager;

import java.util.Locale;

/**
 * The app's language ("en" or "hi"), kept in the default preferences and applied to a screen's
 * context before it is created.
 */
public class LocaleUtils {

    private static final String KEY_LANGUAGE = "app_language";

    public static String getLanguage(Context context) {
        // With nothing stored the answer is "en".
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_LANGUAGE, "en");
    }

    public static void setLanguage(Context context, String language) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // getLanguage sees the new code immediately.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_LANGUAGE, language).apply();
    }

    /** The context with the chosen language as its locale. */
    public static Context wrap(Context context) {
        Locale locale = new Locale(getLanguage(context));
        // Copying leaves the original context's configuration untouched; only the locale differs
        // in the returned context.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
