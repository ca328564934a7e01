/*
 * Creates the offline content-page database. It has a fixed file name and version, and three
 * tables that each pair a TEXT lookup key with one TEXT column. Raising DATABASE_VERSION drops and
 * rebuilds all three tables, losing every cached page, list and post.
 */
package com.valmerix.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The offline database behind ContentPageProvider: content pages by content_id, discussion lists
 * by list_name and question posts by post_id, each row holding one JSON text.
 */
public class ContentPageDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "offline_content_page.db";
    /**
     * Any increase here triggers onUpgrade, which clears the whole cache.
     */
    private static final int DATABASE_VERSION = 1;

    public ContentPageDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // content_id has no UNIQUE constraint, so inserting the same id twice gives two rows. A
        // reader must pick one or delete the old row first.
        db.execSQL("CREATE TABLE offline_content (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "content_id TEXT NOT NULL, content_page_data TEXT NOT NULL)");
        // list_name is likewise not unique.
        db.execSQL("CREATE TABLE offline_discuss_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "list_name TEXT NOT NULL, list_data TEXT NOT NULL)");
        db.execSQL("CREATE TABLE offline_question_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "post_id TEXT NOT NULL, post_data TEXT NOT NULL)");
    }

    /** The tables are a cache: an upgrade starts them afresh. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS offline_content");
        db.execSQL("DROP TABLE IF EXISTS offline_discuss_list");
        db.execSQL("DROP TABLE IF EXISTS offline_question_list");
        onCreate(db);
    }
}
