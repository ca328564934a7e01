package com.valmerix.sqlite;

import android.net.Uri;

/**
 * The app's offline tables and their content URIs (authority com.valmerix.class6).
 */
public final class DbContract {

    public static final String AUTHORITY = "com.valmerix.class6";

    private DbContract() {
    }

    /** CourseProvider's "courses" table: one row a course (course_id, course_string, course_date). */
    public static final class CourseDbContract {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/courses");

        private CourseDbContract() {
        }
    }
}
