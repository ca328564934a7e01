/*
 * Static helpers that write a tag and message to the Android log: log, info and logInfo write at
 * info level, and debug and logDebug write at debug level.
 */
package com.valmerix.util;

import android.util.Log;

/**
 * The app's log: tag and message to the Android log.
 */
public class Logger {

    public static void log(String tag, String message) {
        // String.valueOf turns a null message into the text null before it reaches Log.
        Log.i(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logDebug(String tag, String message) {
        debug(tag, message);
    }

    public static void logInfo(String tag, String message) {
        info(tag, message);
    }
}
