/*
 * Serves several small key/value tables from one SQLite file through a content provider. The first
 * path segment picks the table and must be a key of KEYS. A second segment is a row key, which
 * where and args add as a "key=?" condition after any caller selection and arguments; every
 * operation goes through table, where and args the same way. All tables are created together from
 * KEYS when the database is first made, each with an autoincrement _id, its key column and a data
 * column.
 */
package com.valmerix.sqlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the user's local tables of ContentDbContract (documents, videos, tests) and
 * InfinityDataContract (infinity): "TABLE" is the whole table, "TABLE/KEY" its row(s) by the
 * table's key column.
 */
public class UserDataProvider extends ContentProvider {

    public static final String AUTHORITY = "com.valmerix.class6user_data";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    /** Table name to its key column. */
    private static final Map<String, String> KEYS = new HashMap<>();

    static {
        KEYS.put("documents", "con_id");
        KEYS.put("videos", "con_id");
        KEYS.put("tests", "quiz_id");
        // Tables are made only in onCreate, which runs once per database file, so an entry added
        // here does not appear in an existing user_data.db at version 1.
        KEYS.put("infinity", InfinityDataContract.InfinityDataTable.LIST_NAME);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "user_data.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Map.Entry<String, String> table : KEYS.entrySet()) {
                    // Key columns are NOT NULL but not unique, so one key can occur in several
                    // rows; callers such as AppUtils.saveString delete the key before inserting to
                    // keep a single row.
                    db.execSQL("CREATE TABLE " + table.getKey() + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + table.getValue() + " TEXT NOT NULL, data TEXT)");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table the address names; an unknown one is refused. */
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        // An address with no path, such as BASE_URI itself, is refused like an unknown table.
        if (path.isEmpty() || !KEYS.containsKey(path.get(0))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return path.get(0);
    }

    /** The selection with the row's key added when the address names one. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String key = KEYS.get(table(uri)) + "=?";
        // The caller's selection is wrapped in parentheses so an OR inside it stays inside: "a=1
        // OR b=2" on tests becomes "(a=1 OR b=2) AND quiz_id=?".
        return selection == null ? key : "(" + selection + ") AND " + key;
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        // This uses the same test as where, so the count of placeholders and the count of
        // arguments stay equal.
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        // The key goes last to line up with the "?" that where appends last: args ["x"] and key
        // "infinity_data" give ["x", "infinity_data"].
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 0, n);
        }
        args[n] = uri.getLastPathSegment();
        return args;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, where(uri, selection), args(uri, selectionArgs),
                null, null, sortOrder);
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // Every known address, with or without a row key, is reported as a directory type; an
        // unknown one throws through table.
        return "vnd.android.cursor.dir/" + AUTHORITY + "." + table(uri);
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // A row-key segment in the address plays no part here; the key column's value comes from
        // values.
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
    }
}
