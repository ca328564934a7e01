/*
 * Serves a single SQLite table through a content provider. A UriMatcher sorts each address into
 * the whole table or one day. A day address replaces any caller selection with an equality test on
 * the date column against the last path segment, so query, update and delete reach at most one
 * row, because date is UNIQUE. Writes notify observers of the address only when something changed,
 * and query registers its cursor for those notifications. The nested helper, created in onCreate,
 * opens the database on the first read or write.
 */
package com.valmerix.sqlite;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.valmerix.sqlite.StreakContract.StreakTable;

/**
 * Serves the streak table: the whole table at StreakTable.CONTENT_URI, one day's row at
 * CONTENT_URI/&lt;dd_MM_yyyy&gt;.
 */
public class StreakProvider extends ContentProvider {

    private static final int STREAKS = 100;
    private static final int STREAK_DAY = 101;

    /**
     * NO_MATCH makes match return -1 for any address not added below; each method turns that into
     * an exception, or getType into null.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(StreakContract.AUTHORITY, StreakTable.TABLE_NAME, STREAKS);
        // The "*" wildcard matches any single segment, such as a day string; a deeper path does
        // not match.
        uriMatcher.addURI(StreakContract.AUTHORITY, StreakTable.TABLE_NAME + "/*", STREAK_DAY);
    }

    private StreakDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new StreakDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (uriMatcher.match(uri)) {
            case STREAKS:
                break;
            case STREAK_DAY:
                // A day address drops the caller's own selection and arguments, so only the date
                // test applies.
                selection = StreakTable.DATE + "=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor cursor = dbHelper.getReadableDatabase().query(StreakTable.TABLE_NAME, projection, selection,
                selectionArgs, null, null, sortOrder);
        // Ties the cursor to this address, so the notifyChange calls in insert, update and delete
        // make its observers re-query.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // An unknown address gives null here rather than the exception the other methods throw.
        switch (uriMatcher.match(uri)) {
            case STREAKS:
                return "vnd.android.cursor.dir/" + StreakContract.AUTHORITY + "." + StreakTable.TABLE_NAME;
            case STREAK_DAY:
                return "vnd.android.cursor.item/" + StreakContract.AUTHORITY + "." + StreakTable.TABLE_NAME;
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the table address takes inserts; the row's day comes from values, not from the
        // address.
        if (uriMatcher.match(uri) != STREAKS) {
            throw new IllegalArgumentException("Insertion is not supported for " + uri);
        }
        long id = dbHelper.getWritableDatabase().insert(StreakTable.TABLE_NAME, null, values);
        // insert returns -1 on failure, for instance when a row repeats a day already stored,
        // since date is UNIQUE. The caller then gets null and no change is notified.
        if (id == -1) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // The SQLite row id is appended to the table address: id 12 gives ".../streak_data/12".
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case STREAKS:
                break;
            case STREAK_DAY:
                selection = StreakTable.DATE + "=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                break;
            default:
                throw new IllegalArgumentException("Deletion is not supported for " + uri);
        }
        int rows = dbHelper.getWritableDatabase().delete(StreakTable.TABLE_NAME, selection, selectionArgs);
        // Observers are told only when rows went away, so deleting a day that is not stored stays
        // silent.
        if (rows != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case STREAKS:
                break;
            case STREAK_DAY:
                selection = StreakTable.DATE + "=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                break;
            default:
                throw new IllegalArgumentException("Update is not supported for " + uri);
        }
        // With the table address and a null selection, every row is updated.
        int rows = dbHelper.getWritableDatabase().update(StreakTable.TABLE_NAME, values, selection, selectionArgs);
        if (rows != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }

    /**
     * Creates and versions streak.db; the provider holds one instance for its whole lifetime.
     */
    private static class StreakDbHelper extends SQLiteOpenHelper {

        StreakDbHelper(Context context) {
            // Version 1. Raising this number makes onUpgrade drop and recreate the table, losing
            // every stored day.
            super(context, "streak.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id is the recorded day's day of the year, so it repeats a year later: the day
            // string is the key.
            db.execSQL("CREATE TABLE " + StreakTable.TABLE_NAME + " ("
                    + StreakTable._ID + " INTEGER, "
                    + StreakTable.DATE + " TEXT UNIQUE, "
                    + StreakTable.DURATION + " INTEGER, "
                    + StreakTable.STREAK_COUNT + " INTEGER, "
                    + StreakTable.LONGEST_STREAK + " INTEGER, "
                    + StreakTable.TOTAL_LEARNING_DAYS + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Rows are dropped rather than migrated; onCreate then builds the table again, empty.
            db.execSQL("DROP TABLE IF EXISTS " + StreakTable.TABLE_NAME);
            onCreate(db);
        }
    }
}
