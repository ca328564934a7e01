/*
 * Points the enrolled-course lists at the same address as the infinity table, so both are rows of
 * one table told apart by list_name.
 */
package com.valmerix.sqlite;

import android.net.Uri;

/**
 * Addresses of the app's offline content.
 */
public final class OfflineContentContract {

    private OfflineContentContract() {
    }

    /**
     * The local lists the home screen keeps its enrolled courses in (AppUtils.saveString's table,
     * row "enrolled_courses").
     */
    public static final class EnrolledCourses {
        public static final Uri uri = InfinityDataContract.InfinityDataTable.CONTENT_URI;
    }
}
