/*
 * Stores offline course records in one SQLite table, courses, reached through a collection URI and
 * an item URI keyed by course_id. Each operation matches the URI with the shared static uriMatcher
 * and uses the dbHelper built in onCreate, so onCreate must run first. Inserts require course_id,
 * course_string and course_date. Writes that change rows notify observers on the request URI,
 * which is the URI query registers its cursors on.
 */
package com.valmerix.sqlite;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CourseProvider extends ContentProvider {
    /**
     * Built with NO_MATCH, so unregistered paths return -1 and reach each switch's default case.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int COURSE =100;
    private static final int COURSE_ID =101;

    static {
        uriMatcher.addURI("com.valmerix.class6", "courses", COURSE);
        // The * pattern admits any single segment, but the item branches parse it with
        // ContentUris.parseId. The segment must therefore be a decimal number, or a
        // NumberFormatException is thrown.
        uriMatcher.addURI("com.valmerix.class6", "courses/*", COURSE_ID);
    }
    public CourseDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        Log.e("appstart"," CourseDbHelper" );
        // Builds the helper for offline_courses.db at schema version 4. The database itself is
        // fetched on each call.
        dbHelper = new CourseDbHelper(getContext(), "offline_courses.db", null, 4);
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        int match = uriMatcher.match(uri);
        switch (match){
            case COURSE:
                cursor = database.query("courses",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case COURSE_ID:
                // The parsed id is turned back into text for the course_id filter, and the
                // caller's selection is dropped. So courses/12 selects course_id '12', and a
                // segment of 007 selects '7'.
                selection = "course_id=?";
                selectionArgs = new String[] {String.valueOf(ContentUris.parseId(uri))};

                cursor = database.query("courses",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            default:
                throw new IllegalArgumentException("Cannot query unknown URI " + uri);
        }
         cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        final int match = uriMatcher.match(uri);
        switch (match){
            case COURSE:
                return "vnd.android.cursor.dir/com.valmerix.class6/courses";
            case COURSE_ID:
                return "vnd.android.cursor.item/com.valmerix.class6/courses";
            default:
                throw new IllegalStateException("Unknown URI " + uri + " with match " + match);
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // Only the collection URI accepts inserts; an item URI throws in the default case.
        final int match = uriMatcher.match(uri);

        switch (match){
            case COURSE:
                return insertOfflineCourse(uri, values);
            default:
                throw new IllegalArgumentException("Insertion is not supported for " + uri);

        }
    }

    /**
     * All three required fields are checked before the writable database is opened, so a missing
     * field throws without touching storage. The method returns null when insert reports -1.
     */
    private Uri  insertOfflineCourse(Uri uri, ContentValues values) {
        String courseID = values.getAsString("course_id");
        if(courseID == null){
            throw new IllegalArgumentException("Course requires a course id");
        }

        String data = values.getAsString("course_string");
        if(data == null){
            throw new IllegalArgumentException("Course requires data string");
        }

        String courseDate = values.getAsString("course_date");
        if(courseDate == null){
            throw new IllegalArgumentException("Course requires a date");
        }

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        long id = database.insert("courses", null, values);
        if(id == -1){
            Log.e("CourseProvider", "Failed to insert row for " +uri);
            return null;
        }

        getContext().getContentResolver().notifyChange(uri, null);
        // The returned URI ends in course_id, the key the item URIs select by.
        return Uri.withAppendedPath(uri, courseID);
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The item form replaces any caller filter with course_id taken from the parsed last
        // segment. The collection form keeps the caller's selection, and a null selection updates
        // every row.
        final int match = uriMatcher.match(uri);
        switch (match){
            case COURSE:
                return updateCourses(uri, values, selection, selectionArgs);
            case COURSE_ID:
                selection = "course_id=?";
                selectionArgs = new String[] {String.valueOf(ContentUris.parseId(uri))};
                return updateCourses(uri, values, selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Update is not supported for " + uri);
        }
    }

    /**
     * Rejects the three required columns only when present with a null value, and accepts values
     * that omit them. An empty values set returns 0 without opening the database. Observers on uri
     * are notified only when rows changed.
     */
    public final int updateCourses(Uri uri, ContentValues values, String selection, String [] selectionArgs){
        if(values.containsKey("course_id")) {
            String courseID = values.getAsString("course_id");
            if (courseID == null) {
                throw new IllegalArgumentException("Course requires a course id");
            }
        }

        if(values.containsKey("course_string")) {
            String data = values.getAsString("course_string");
            if (data == null) {
                throw new IllegalArgumentException("Course requires data string");
            }
        }

        if (values.containsKey("course_date")) {
            String courseDate = values.getAsString("course_date");
            if (courseDate == null) {
                throw new IllegalArgumentException("Course requires a date");
            }
        }
        if(values.size() == 0){
            return 0;
        }

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int rowsUpdated = database.update("courses", values, selection, selectionArgs);

        if(rowsUpdated != 0){
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }


    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {

        int rowsDeleted;
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // Follows the same filter rules as update, so a null selection on the collection URI
        // empties the table.
        final int match = uriMatcher.match(uri);
        switch (match){
            case COURSE:
                rowsDeleted = database.delete("courses", selection, selectionArgs); break;
            case COURSE_ID:
                selection = "course_id=?";
                selectionArgs = new String[] {String.valueOf(ContentUris.parseId(uri))};
                rowsDeleted = database.delete("courses", selection, selectionArgs); break;
            default:
                throw new IllegalArgumentException("Deletion is not supported for " + uri);
        }

         // Sends no notification when nothing matched, and returns 0.
         if (rowsDeleted != 0) {
              getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsDeleted;
    }
}
