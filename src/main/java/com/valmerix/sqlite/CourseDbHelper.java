/*
 * Creates the single courses table for the offline course cache. The caller supplies name and
 * version, and a higher version drops the table and rebuilds it empty.
 */
package com.valmerix.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The offline course database behind CourseProvider: one "courses" table, a row per course.
 */
public class CourseDbHelper extends SQLiteOpenHelper {

    public CourseDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // course_id is not unique, and course_date is plain TEXT with no format enforced. Sorting
        // it compares strings.
        db.execSQL("CREATE TABLE courses (_id INTEGER PRIMARY KEY AUTOINCREMENT, course_id TEXT NOT NULL, "
                + "course_string TEXT NOT NULL, course_date TEXT NOT NULL)");
    }

    /** The table is a cache: an upgrade starts it afresh. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every cached course; the next open starts from an empty table.
        db.execSQL("DROP TABLE IF EXISTS courses");
        onCreate(db);
    }
}
