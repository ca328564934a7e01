/*
 * Holds the content URIs of the three user-data tables. Each is built by appending a path to
 * UserDataProvider.BASE_URI when its nested class loads. Private constructors keep these constant
 * holders from being instantiated.
 */
package com.valmerix.sqlite;

import android.net.Uri;

/**
 * The user's local records of documents, videos and tests (keyed by con_id / quiz_id), served by
 * UserDataProvider. Logout empties them.
 */
public final class ContentDbContract {

    private ContentDbContract() {
    }

    public static final class DocumentTable {
        /**
         * Follows whatever UserDataProvider.BASE_URI is at class-load time, with "documents"
         * appended.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(UserDataProvider.BASE_URI, "documents");

        private DocumentTable() {
        }
    }

    public static final class VideoTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(UserDataProvider.BASE_URI, "videos");

        private VideoTable() {
        }
    }

    public static final class TestTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(UserDataProvider.BASE_URI, "tests");

        private TestTable() {
        }
    }
}
