package com.valmerix.sqlite;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The local streak table: one row a day, keyed by its day string (dd_MM_yyyy) in "date".
 * Served by StreakProvider.
 */
public final class StreakContract {

    public static final String AUTHORITY = "com.valmerix.class6streak";

    private StreakContract() {
    }

    public static final class StreakTable implements BaseColumns {
        public static final String TABLE_NAME = "streak_data";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        public static final String DATE = "date";
        public static final String DURATION = "duration";
        public static final String STREAK_COUNT = "streak_count";
        public static final String LONGEST_STREAK = "longest_streak";
        public static final String TOTAL_LEARNING_DAYS = "total_learning_days";

        private StreakTable() {
        }
    }
}
