/*
 * Names the infinity table's address and columns. The address is UserDataProvider's base Uri plus
 * the path segment "infinity", which that provider's key map accepts, with list_name as the row
 * key.
 */
package com.valmerix.sqlite;

import android.net.Uri;

/**
 * Cached subscription (Infinity) data, one row a list: list_name (e.g. "infinity_data") and its
 * JSON in data; ".../infinity_data" is that row. Served by UserDataProvider.
 */
public final class InfinityDataContract {

    private InfinityDataContract() {
    }

    public static final class InfinityDataTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(UserDataProvider.BASE_URI, "infinity");
        public static final String LIST_NAME = "list_name";
        public static final String DATA = "data";

        private InfinityDataTable() {
        }
    }
}
