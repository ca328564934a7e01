/*
 * Has no URI of its own: CourseTable reads DbContract's course URI when it loads, so both names
 * hold the same Uri.
 */
package com.valmerix.sqlite;

import android.net.Uri;

/**
 * Another name of {@link DbContract.CourseDbContract}, used by HomeActivity.
 */
public final class CourseDbContract {

    private CourseDbContract() {
    }

    public static final class CourseTable {
        public static final Uri CONTENT_URI = DbContract.CourseDbContract.CONTENT_URI;

        private CourseTable() {
        }
    }
}
