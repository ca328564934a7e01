/*
 * Serves three SQLite tables, offline_content, offline_discuss_list and offline_question_list,
 * under one content authority. Item URIs select by a key taken verbatim from the last path
 * segment: content_id or _id for content pages, list_name for discussion lists and post_id for
 * questions. Each operation matches the URI with the shared static uriMatcher, chooses the table
 * and filter, and reaches the database through the dbHelper built in onCreate, so onCreate must
 * run first. Inserts return the collection URI extended with the row's key value. Writes that
 * change rows notify observers on the request URI, which is also the URI query registers its
 * cursors on.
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

public class ContentPageProvider extends ContentProvider {
    /**
     * Shared static matcher with one collection code and one or more item codes per table. The
     * 200s belong to content pages, the 400s to discussion lists and the 600s to questions.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int CONTENT_PAGE =200;
    private static final int CONTENT_PAGE_CONTENT_ID =201;
    private static final int CONTENT_PAGE_ID =202;
    private static final int DISCUSS =400;
    private static final int DISCUSS_SINGLE_ID =402;
    private static final int QUESTION =600;
    private static final int QUESTION_SINGLE_ID =601;


    static {
        uriMatcher.addURI("com.valmerix.class6content_page", "content_page_offline", CONTENT_PAGE);
        // Two item forms share the content_page_offline prefix: * accepts any single segment,
        // while # accepts digits only. Their codes filter by content_id and by _id respectively.
        uriMatcher.addURI("com.valmerix.class6content_page", "content_page_offline/*", CONTENT_PAGE_CONTENT_ID);
        uriMatcher.addURI("com.valmerix.class6content_page", "content_page_offline/#", CONTENT_PAGE_ID);

        uriMatcher.addURI("com.valmerix.class6content_page", "discuss_offline", DISCUSS);
        uriMatcher.addURI("com.valmerix.class6content_page", "discuss_offline/*", DISCUSS_SINGLE_ID);

        uriMatcher.addURI("com.valmerix.class6content_page", "questions_offline", QUESTION);
        uriMatcher.addURI("com.valmerix.class6content_page", "questions_offline/*", QUESTION_SINGLE_ID);

    }

    /**
     * Assigned in onCreate; every operation reads it, so it is null until then.
     */
    public ContentPageDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        Log.e("appstart"," ContentPageDbHelper" );
        dbHelper = new ContentPageDbHelper(getContext());
        return true;

    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, String sortOrder) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor;
        int match = uriMatcher.match(uri);
        switch (match){
            case CONTENT_PAGE:
                cursor = database.query("offline_content",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;

            case CONTENT_PAGE_CONTENT_ID:
                // The raw last segment becomes the filter argument without any parsing, and the
                // caller's selection and arguments are dropped. For example,
                // .../content_page_offline/abc-1 queries rows whose content_id is 'abc-1'.
                selection = "content_id=?";
                selectionArgs = new String[] {uri.getLastPathSegment()};
                cursor = database.query("offline_content",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;

            case CONTENT_PAGE_ID:
                // Same raw-segment lookup, but against _id. The # pattern means the segment is all
                // digits, so .../content_page_offline/42 gives _id = '42'.
                selection = "_id=?";
                selectionArgs = new String[] {uri.getLastPathSegment()};

                cursor = database.query("offline_content",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;

            case DISCUSS:
                cursor = database.query("offline_discuss_list",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;

            case DISCUSS_SINGLE_ID:
                // Discussion lists are looked up by name, taken as the raw last segment. For
                // example, .../discuss_offline/general selects the rows whose list_name is
                // 'general'.
                selection = "list_name=?";
                selectionArgs = new String[] {uri.getLastPathSegment()};

                cursor = database.query("offline_discuss_list",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;

            case QUESTION:
                cursor = database.query("offline_question_list",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;

            case QUESTION_SINGLE_ID:
                // Question items are keyed by post_id, taken from the raw last segment, rather
                // than by the row _id.
                selection = "post_id=?";
                selectionArgs = new String[] {uri.getLastPathSegment()};

                cursor = database.query("offline_question_list",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;

            default:
                // Any URI the matcher rejects throws here, before the cursor is registered for
                // notifications.
                throw new IllegalArgumentException("Cannot query unknown URI " + uri);
        }
        // Every matched case reaches this line, so each cursor is tied to the URI it was queried
        // with and receives notifyChange calls from the write methods.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;

}

    @Override
    public String getType(@NonNull Uri uri) {
        // Both content item codes map to one item MIME type, so the type alone does not show
        // whether a lookup was by content_id or by _id.
        final int match = uriMatcher.match(uri);
        switch (match){
            case CONTENT_PAGE:
                return "vnd.android.cursor.dir/com.valmerix.class6content_page/content_page_offline";

            case CONTENT_PAGE_CONTENT_ID:
            case CONTENT_PAGE_ID:
                return "vnd.android.cursor.item/com.valmerix.class6content_page/content_page_offline";

            case DISCUSS:
                return "vnd.android.cursor.dir/com.valmerix.class6content_page/discuss_offline";

            case DISCUSS_SINGLE_ID:
                return "vnd.android.cursor.item/com.valmerix.class6content_page/discuss_offline";

            case QUESTION:
                return "vnd.android.cursor.dir/com.valmerix.class6content_page/questions_offline";

            case QUESTION_SINGLE_ID:
                return "vnd.android.cursor.item/com.valmerix.class6content_page/questions_offline";

            default:
                throw new IllegalStateException("Unknown URI " + uri + " with match " + match);
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // Only the three collection URIs accept inserts; item URIs fall to the default case and
        // throw.
        final int match = uriMatcher.match(uri);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        switch (match){
            case CONTENT_PAGE:
                Log.e("deeplink"+match,"_____");
                return insertContentPage(uri, database, values);

            case DISCUSS:
                return insertDiscuss(uri, database, values);

            case QUESTION:
                return insertQuestion(uri, database, values);
            default:
                throw new IllegalArgumentException("Insertion is not supported for " + uri);
        }
    }

    /**
     * Requires non-null content_id and content_page_data before writing; any other keys pass
     * through unchecked. When SQLiteDatabase.insert reports failure with -1, the method returns
     * null and sends no notification.
     */
    private Uri insertContentPage(Uri uri, SQLiteDatabase database, ContentValues values) {
        String contentID = values.getAsString("content_id");
        if(contentID == null){
            throw new IllegalArgumentException("Content requires a content id");
        }

        String data = values.getAsString("content_page_data");
        if(data == null){
            throw new IllegalArgumentException("Content requires data");
        }

        long id = database.insert("offline_content", null, values);

        if(id == -1){
            Log.e("ContentPageProvider", "Failed to insert row for " +uri);
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // The returned URI ends in content_id, which the item URIs select by; for example, content
        // "42" gives ".../content_page_offline/42".
        return Uri.withAppendedPath(uri, contentID);
    }

    /**
     * Requires non-null list_name and list_data. It returns the collection URI plus the list name,
     * so name 'general' gives .../discuss_offline/general, which DISCUSS_SINGLE_ID resolves back
     * to the same row by list_name.
     */
    private Uri insertDiscuss(Uri uri, SQLiteDatabase database, ContentValues values) {
        String listName = values.getAsString("list_name");
        if(listName == null){
            throw new IllegalArgumentException("Content requires a guid");
        }

        String data = values.getAsString("list_data");
        if(data == null){
            throw new IllegalArgumentException("Content requires this field");
        }

        long id = database.insert("offline_discuss_list", null, values);

        if(id == -1){
            Log.e("ContentPageProvider", "Failed to insert row for " +uri);
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, listName);

    }

    /**
     * Requires non-null post_id and post_data. The returned URI ends in post_id, the key
     * QUESTION_SINGLE_ID filters by; the row id from insert serves only to detect failure.
     */
    private Uri insertQuestion(Uri uri, SQLiteDatabase database, ContentValues values) {

        String postID = values.getAsString("post_id");
        if(postID == null){
            throw new IllegalArgumentException("Question requires a post id.");
        }

        String data = values.getAsString("post_data");
        if(data == null){
            throw new IllegalArgumentException("Question requires post data");
        }


        long id = database.insert("offline_question_list", null, values);

        if(id == -1){
            Log.e("ContentPageProvider", "Failed to insert row for " +uri);
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, postID);

    }


    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Item codes replace the caller's filter with a key match on the raw last segment before
        // delegating. Collection codes pass the caller's selection through, and a null selection
        // updates every row in the table.
        final int match = uriMatcher.match(uri);
        switch (match){
            case CONTENT_PAGE:
                return updateContent(uri, values, selection, selectionArgs);
            case CONTENT_PAGE_CONTENT_ID:
                selection = "content_id=?";
                selectionArgs = new String[] {uri.getLastPathSegment()};
                return updateContent(uri, values, selection, selectionArgs);
            case CONTENT_PAGE_ID:
                selection = "_id=?";
                selectionArgs = new String[] {uri.getLastPathSegment()};
                return updateContent(uri, values, selection, selectionArgs);

            case DISCUSS:
                return updateDiscussList(uri, values, selection, selectionArgs);

            case DISCUSS_SINGLE_ID:
                selection = "list_name=?";
                selectionArgs = new String[] {uri.getLastPathSegment()};
                return updateDiscussList(uri, values, selection, selectionArgs);

            case QUESTION:
                return updateQuestionList(uri, values, selection, selectionArgs);

            case QUESTION_SINGLE_ID:
                selection = "post_id=?";
                selectionArgs = new String[] {uri.getLastPathSegment()};
                return updateQuestionList(uri, values, selection, selectionArgs);

            default:
                throw new IllegalArgumentException("Update is not supported for " + uri);
        }
    }

    /**
     * Rejects content_id or content_page_data only when present with a null value; values that
     * omit them pass. An empty values set returns 0 without touching the database. Otherwise it
     * updates offline_content and notifies on uri only when rows changed.
     */
    public final int updateContent(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (values.containsKey("content_id")) {
            String contentID = values.getAsString("content_id");
            if (contentID == null) {
                throw new IllegalArgumentException("Content requires a guid");
            }
        }

        if (values.containsKey("content_page_data")) {
            String data = values.getAsString("content_page_data");
            if (data == null) {
                throw new IllegalArgumentException("Content requires this field");
            }
        }

        if (values.size() == 0) {
            return 0;
        }

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int rowsUpdated = database.update("offline_content", values, selection, selectionArgs);

        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }
    /**
     * Applies the same checks to list_name and list_data, then updates offline_discuss_list under
     * the same empty-set and notification rules.
     */
    public final int updateDiscussList(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (values.containsKey("list_name")) {
            String name = values.getAsString("list_name");
            if (name == null) {
                throw new IllegalArgumentException("list requires a name");
            }
        }

        if (values.containsKey("list_data")) {
            String listData = values.getAsString("list_data");
            if (listData == null) {
                throw new IllegalArgumentException("list requires data");
            }
        }

        if (values.size() == 0) {
            return 0;
        }

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int rowsUpdated = database.update("offline_discuss_list", values, selection, selectionArgs);

        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }

    /**
     * Applies the same checks to post_id and post_data for offline_question_list. Here the
     * notification is also skipped when getContext() returns null.
     */
    public final int updateQuestionList(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (values.containsKey("post_id")) {
            String postID = values.getAsString("post_id");
            if (postID == null) {
                throw new IllegalArgumentException("question requires a post id");
            }
        }

        if (values.containsKey("post_data")) {
            String data = values.getAsString("post_data");
            if (data == null) {
                throw new IllegalArgumentException("question requires post data");
            }
        }


        if (values.size() == 0) {
            return 0;
        }

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int rowsUpdated = database.update("offline_question_list", values, selection, selectionArgs);

        if (rowsUpdated != 0 && getContext()!=null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {

        // Item codes delete by content_id, _id, list_name or post_id, taken from the raw last
        // segment. Collection codes use the caller's selection, and a null selection removes every
        // row of the table.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int rowsDeleted;

        final int match = uriMatcher.match(uri);
        switch (match){
            case CONTENT_PAGE:
                rowsDeleted = database.delete("offline_content", selection, selectionArgs); break;
            case CONTENT_PAGE_CONTENT_ID:
                selection = "content_id=?";
                selectionArgs = new String[] {uri.getLastPathSegment()};
                rowsDeleted = database.delete("offline_content", selection, selectionArgs); break;
            case CONTENT_PAGE_ID:
                selection = "_id=?";
                selectionArgs = new String[] {uri.getLastPathSegment()};
                rowsDeleted = database.delete("offline_content", selection, selectionArgs); break;

            case DISCUSS:
                rowsDeleted = database.delete("offline_discuss_list", selection, selectionArgs); break;

            case DISCUSS_SINGLE_ID:
                selection = "list_name=?";
                selectionArgs = new String[] {uri.getLastPathSegment()};
                rowsDeleted = database.delete("offline_discuss_list", selection, selectionArgs); break;

            case QUESTION:
                rowsDeleted = database.delete("offline_question_list", selection, selectionArgs); break;

            case QUESTION_SINGLE_ID:
                selection = "post_id=?";
                selectionArgs = new String[] {uri.getLastPathSegment()};
                rowsDeleted = database.delete("offline_question_list", selection, selectionArgs); break;



            default:
                throw new IllegalArgumentException("Deletion is not supported for " + uri);
        }

        // No notification is sent when nothing was removed, so deleting an absent key returns 0
        // without telling observers.
        if (rowsDeleted != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsDeleted;
    }
}
