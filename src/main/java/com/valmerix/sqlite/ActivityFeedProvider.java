/*
 * Exposes three SQLite tables, offline_feed, offline_doc_video and offline_question, through one
 * content authority, with a collection URI and an item URI keyed by _id for each table. Each
 * operation resolves the URI to a code with the shared static uriMatcher, picks the table from
 * that code and, for item codes, replaces the caller's selection with an _id filter parsed from
 * the last path segment. All database access goes through the dbHelper created in onCreate, so
 * onCreate must run before any query, insert, update or delete. When a write changes rows it calls
 * notifyChange on the request URI, and query registers each cursor on its own URI so that
 * observers can refetch.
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

public class ActivityFeedProvider extends ContentProvider {
    /**
     * Shared by every instance and filled once in the static block. Because it was built with
     * NO_MATCH, match() returns -1 for unregistered paths, and those reach each switch's default
     * case.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Codes come in pairs for each table. The hundreds digit picks the table and a trailing 1
     * marks the single-row form, so 300 means all doc/video rows and 301 means one row.
     */
    private static final int FEED =100;
    private static final int FEED_ID =101;
    private static final int TIMELINE_DOC_VIDEO = 300;
    private static final int TIMELINE_DOC_VIDEO_ID = 301;
    private static final int QUESTION =500;
    private static final int QUESTION_ID =501;

    static {
        // Paths are relative to the authority. The feed item pattern uses *, so any single segment
        // matches it, while the other two tables use # and accept digits only.
        uriMatcher.addURI("com.valmerix.class6activity_feed", "activity_feed_offline", FEED);
        uriMatcher.addURI("com.valmerix.class6activity_feed", "activity_feed_offline/*", FEED_ID);

        uriMatcher.addURI("com.valmerix.class6activity_feed", "timeline_doc_video", TIMELINE_DOC_VIDEO);
        uriMatcher.addURI("com.valmerix.class6activity_feed", "timeline_doc_video/#", TIMELINE_DOC_VIDEO_ID);

        uriMatcher.addURI("com.valmerix.class6activity_feed", "timeline_question", QUESTION);
        uriMatcher.addURI("com.valmerix.class6activity_feed", "timeline_question/#", QUESTION_ID);

    }


    /**
     * Assigned in onCreate and used by every database call, so it is null until onCreate has run.
     */
    public ActivityFeedDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        Log.e("appstart"," ActivityFeedDbHelper" );
        // Builds the helper with the database file name and schema version 3. The database itself
        // is fetched on each call rather than held by the provider.
        dbHelper = new ActivityFeedDbHelper(getContext(), "saved_activity_feed.db", null, 3);
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, String sortOrder) {
        // The database is fetched before the URI is matched, so an unknown URI still reaches the
        // helper before the default case throws.
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor;
        int match = uriMatcher.match(uri);
        switch (match){
            case FEED:
                cursor = database.query("offline_feed",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;

            case FEED_ID:
                // For item URIs the caller's selection and arguments are discarded and replaced
                // with an _id filter. For example, .../activity_feed_offline/7 queries
                // offline_feed where _id = '7'. A non-numeric last segment, which the * pattern
                // admits, makes ContentUris.parseId throw NumberFormatException.
                selection = "_id=?";
                selectionArgs = new String[] {String.valueOf(ContentUris.parseId(uri))};

                cursor = database.query("offline_feed",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case TIMELINE_DOC_VIDEO:
                cursor = database.query("offline_doc_video",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case TIMELINE_DOC_VIDEO_ID:
                // Same replacement as the feed item case, run against offline_doc_video. Here the
                // # pattern ensures the segment is numeric before parseId sees it.
                selection = "_id=?";
                selectionArgs = new String[] {String.valueOf(ContentUris.parseId(uri))};

                cursor = database.query("offline_doc_video",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case QUESTION:
                cursor = database.query("offline_question",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case QUESTION_ID:
                // Same _id replacement, run against offline_question.
                selection = "_id=?";
                selectionArgs = new String[] {String.valueOf(ContentUris.parseId(uri))};

                cursor = database.query("offline_question",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;


            default:
                // Any URI the matcher rejects ends here before a cursor is created, including item
                // URIs that carry extra path segments.
                throw new IllegalArgumentException("Cannot query unknown URI " + uri);
        }

        // Runs for every matched case and ties the cursor to the request URI. A later notifyChange
        // from insert, update or delete can then reach whoever holds the cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;

    }

    @Override
    public String getType(@NonNull Uri uri) {
        // Returns the dir MIME type for collection codes and the item type for single-row codes,
        // each built from the authority and the path. Unknown URIs throw IllegalStateException
        // here, while the other methods throw IllegalArgumentException.
        final int match = uriMatcher.match(uri);
        switch (match){
            case FEED:
                return "vnd.android.cursor.dir/com.valmerix.class6activity_feed/activity_feed_offline";

            case FEED_ID:
                return "vnd.android.cursor.item/com.valmerix.class6activity_feed/activity_feed_offline";

            case TIMELINE_DOC_VIDEO:
                return "vnd.android.cursor.dir/com.valmerix.class6activity_feed/timeline_doc_video";

            case TIMELINE_DOC_VIDEO_ID:
                return "vnd.android.cursor.item/com.valmerix.class6activity_feed/timeline_doc_video";

            case QUESTION:
                return "vnd.android.cursor.dir/com.valmerix.class6activity_feed/timeline_question";

            case QUESTION_ID:
                return "vnd.android.cursor.item/com.valmerix.class6activity_feed/timeline_question";


            default:
                throw new IllegalStateException("Unknown URI " + uri + " with match " + match);
        }
    }


    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // Only the three collection URIs accept inserts. Posting to an item URI such as
        // .../timeline_question/4 falls to the default case and throws.
        final int match = uriMatcher.match(uri);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        switch (match){
            case FEED:
                return insertOfflineFeed(uri, database, values);

            case TIMELINE_DOC_VIDEO:
                return insertOfflineDocVideo(uri, database, values);

            case QUESTION:
                return insertOfflineQuestion(uri, database, values);

            default:
                throw new IllegalArgumentException("Insertion is not supported for " + uri);
        }
    }

    /**
     * Requires a non-null feed_data value before writing; any other keys in values go to the table
     * unchecked. On success it returns the collection URI with the new row id appended. For
     * example, id 12 gives .../activity_feed_offline/12, which the FEED_ID pattern resolves back
     * to that row.
     */
    private Uri insertOfflineFeed(Uri uri, SQLiteDatabase database, ContentValues values) {

        String data = values.getAsString("feed_data");
        if(data == null){
            throw new IllegalArgumentException("feed requires data");
        }

        long id = database.insert("offline_feed", null, values);

        // SQLiteDatabase.insert reports a failed write by returning -1 instead of throwing. The
        // caller therefore gets null and no change is announced.
        if(id == -1){
            Log.e("ActivityFeedProvider", "Failed to insert row for " +uri);
            return null;
        }
        // The notification goes to the collection URI the caller passed, not to the item URI that
        // is returned.
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);

    }

    /**
     * Follows the same steps as insertOfflineFeed, but guards doc_video_data and writes to
     * offline_doc_video.
     */
    private Uri insertOfflineDocVideo(Uri uri, SQLiteDatabase database, ContentValues values) {

        String data = values.getAsString("doc_video_data");
        if(data == null){
            throw new IllegalArgumentException("timeline requires data");
        }

        long id = database.insert("offline_doc_video", null, values);

        if(id == -1){
            Log.e("ActivityFeedProvider", "Failed to insert row for " +uri);
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);

    }


    /**
     * Follows the same steps as insertOfflineFeed, but guards question_data and writes to
     * offline_question.
     */
    private Uri insertOfflineQuestion(Uri uri, SQLiteDatabase database, ContentValues values) {

        String data = values.getAsString("question_data");
        if(data == null){
            throw new IllegalArgumentException("timeline requires data");
        }

        long id = database.insert("offline_question", null, values);

        if(id == -1){
            Log.e("ActivityFeedProvider", "Failed to insert row for " +uri);
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);

    }


    @Override
    public int update(@NonNull  Uri uri, ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Item codes overwrite the caller's selection with an _id filter before delegating, so an
        // update on .../activity_feed_offline/5 touches at most row 5 whatever selection was
        // passed. Collection codes pass the caller's selection through unchanged, and a null
        // selection updates every row of the table.
        final int match = uriMatcher.match(uri);
        switch (match){
            case FEED:
                return updateOfflineFeed(uri, values, selection, selectionArgs);

            case FEED_ID:
                selection = "_id=?";
                selectionArgs = new String[] {String.valueOf(ContentUris.parseId(uri))};
                return updateOfflineFeed(uri, values, selection, selectionArgs);


            case TIMELINE_DOC_VIDEO:
                return updateOfflineDocVideo(uri, values, selection, selectionArgs);

            case TIMELINE_DOC_VIDEO_ID:
                selection = "_id=?";
                selectionArgs = new String[] {String.valueOf(ContentUris.parseId(uri))};
                return updateOfflineDocVideo(uri, values, selection, selectionArgs);

            case QUESTION:
                return updateOfflineQuestion(uri, values, selection, selectionArgs);

            case QUESTION_ID:
                selection = "_id=?";
                selectionArgs = new String[] {String.valueOf(ContentUris.parseId(uri))};
                return updateOfflineQuestion(uri, values, selection, selectionArgs);

            default:
                throw new IllegalArgumentException("Update is not supported for " + uri);
        }
    }

    /**
     * Rejects feed_data only when it is present with a null value; a values set without that key
     * passes the check. An empty values set returns 0 without opening the database or notifying
     * anyone. Otherwise it updates offline_feed with the given filter, notifies on uri only if at
     * least one row changed, and returns the count.
     */
    public final int updateOfflineFeed(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (values.containsKey("feed_data")) {
            String feedData = values.getAsString("feed_data");
            if (feedData == null) {
                throw new IllegalArgumentException("offline feed requires data");
            }
        }

        if (values.size() == 0) {
            return 0;
        }

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int rowsUpdated = database.update("offline_feed", values, selection, selectionArgs);

        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }
    /**
     * Works like updateOfflineFeed for offline_doc_video, rejecting doc_video_data only when it is
     * explicitly null.
     */
    public final int updateOfflineDocVideo(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (values.containsKey("doc_video_data")) {
            String docVideoData = values.getAsString("doc_video_data");
            if (docVideoData == null) {
                throw new IllegalArgumentException("offline feed requires data");
            }
        }

        if (values.size() == 0) {
            return 0;
        }

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int rowsUpdated = database.update("offline_doc_video", values, selection, selectionArgs);

        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }
    /**
     * Works like updateOfflineFeed for offline_question, rejecting question_data only when it is
     * explicitly null.
     */
    public final int updateOfflineQuestion(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (values.containsKey("question_data")) {
            String questionData = values.getAsString("question_data");
            if (questionData == null) {
                throw new IllegalArgumentException("offline feed requires data");
            }
        }

        if (values.size() == 0) {
            return 0;
        }

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int rowsUpdated = database.update("offline_question", values, selection, selectionArgs);

        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }


 @Override
 public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {

        // As in update, item codes replace the selection with an _id filter. On collection codes a
        // null selection deletes every row of the table, and the returned count then covers all of
        // them.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int rowsDeleted;

     final int match = uriMatcher.match(uri);
      switch (match){
      case FEED:
       rowsDeleted = database.delete("offline_feed", selection, selectionArgs); break;

      case FEED_ID:
       selection = "_id=?";
          selectionArgs = new String[] {String.valueOf(ContentUris.parseId(uri))};
          rowsDeleted = database.delete("offline_feed", selection, selectionArgs); break;

       case TIMELINE_DOC_VIDEO:
          rowsDeleted = database.delete("offline_doc_video", selection, selectionArgs); break;

       case TIMELINE_DOC_VIDEO_ID:
          selection = "_id=?";
          selectionArgs = new String[] {String.valueOf(ContentUris.parseId(uri))};
          rowsDeleted = database.delete("offline_doc_video", selection, selectionArgs); break;

      case QUESTION:
       rowsDeleted = database.delete("offline_question", selection, selectionArgs); break;

      case QUESTION_ID:
          selection = "_id=?";
          selectionArgs = new String[] {String.valueOf(ContentUris.parseId(uri))};
          rowsDeleted = database.delete("offline_question", selection, selectionArgs); break;


      default:
       throw new IllegalArgumentException("Deletion is not supported for " + uri);
      }



  // Observers are notified only when something was removed. Deleting an id that does not exist
  // makes no notification and returns 0.
  if (rowsDeleted != 0) {
   getContext().getContentResolver().notifyChange(uri, null);
  }
  return rowsDeleted;
 }

}
