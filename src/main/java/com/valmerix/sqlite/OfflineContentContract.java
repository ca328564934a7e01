package com.valmerix.sqlite;

import android.net.Uri;

/**
 * Addresses of the app's offline content.
 */
public final class OfflineContentContract {

    private OfflineContentContract() {
    }

    /** The local copy of the user's enrolled courses (CourseProvider's authority). */
    public static final class EnrolledCourses {
        public static final Uri uri = Uri.parse("content://" + DbContract.CourseDbContract.AUTHORITY);
    }
}
