/*
 * Defines the schema of the offline feed database. There are three tables, each an AUTOINCREMENT
 * key plus one TEXT column that must not be null. The caller passes the file name and version. A
 * higher version than the one stored drops and rebuilds all three tables, so nothing cached
 * survives an upgrade.
 */
package com.valmerix.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The offline database behind ActivityFeedProvider: the activity feed, timeline docs/videos and
 * timeline questions, each row holding one JSON text.
 */
public class ActivityFeedDbHelper extends SQLiteOpenHelper {

    /**
     * name and version come from the caller. Raising the version runs onUpgrade on the next open.
     */
    public ActivityFeedDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // NOT NULL makes an insert without the JSON column fail.
        db.execSQL("CREATE TABLE offline_feed (_id INTEGER PRIMARY KEY AUTOINCREMENT, feed_data TEXT NOT NULL)");
        db.execSQL("CREATE TABLE offline_doc_video (_id INTEGER PRIMARY KEY AUTOINCREMENT, doc_video_data TEXT NOT NULL)");
        db.execSQL("CREATE TABLE offline_question (_id INTEGER PRIMARY KEY AUTOINCREMENT, question_data TEXT NOT NULL)");
    }

    /** The tables are a cache: an upgrade starts them afresh. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS offline_feed");
        db.execSQL("DROP TABLE IF EXISTS offline_doc_video");
        db.execSQL("DROP TABLE IF EXISTS offline_question");
        // Rebuilding through onCreate keeps the upgraded schema identical to a fresh install.
        onCreate(db);
    }
}
