/*
 * Holds the content address of the course store: an authority string and the table's base Uri
 * built from it, which callers query through a ContentResolver.
 */
package com.valmerix.sqlite;

import android.net.Uri;

/**
 * Addresses of the offline stores served by this app's content providers.
 */
public final class DbContract {

    private DbContract() {
    }

    /** CourseProvider's course table: "courses", an item by course_id as "courses/&lt;id&gt;". */
    public static final class CourseDbContract {
        public static final String AUTHORITY = "com.valmerix.class6";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/courses");

        private CourseDbContract() {
        }
    }
}
