/*
 * Turns a Uri into a file path: file Uris carry it directly, content Uris are asked for their
 * "_data" column, and null means no path.
 */
package com.valmerix.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file path behind a Uri.
 */
public class FilePathUtils {

    /** A file: Uri gives its path; a content: Uri the path its provider names in "_data", if any. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Try-with-resources closes the cursor; a null cursor is allowed there and leads to null
        // below.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // A query the provider refuses with a runtime exception is logged and answered with
            // null.
            Logger.log("FilePathUtils", "No path for " + uri + ": " + e);
        }
        return null;
    }
}
