/*
 * Checks the offline content providers through the application's ContentResolver, reaching them by
 * authority and path as any caller would. Most tests make one helper round trip per table: insert
 * on the table URI, update, read and delete one row through an item URI, then confirm the table is
 * empty. The value read back after the update is returned and compared. Other tests cover change
 * notification, MIME types, and refusal of a course row without a date.
 */
package com.valmerix.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The three offline stores, reached through ContentResolver as the manifest declares them. */
@RunWith(RobolectricTestRunner.class)
public class OfflineProvidersTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** Inserts on dir, reads, updates and deletes on item; returns the value read after the update. */
    private String roundTrip(Uri dir, Uri item, String keyColumn, String key, String dataColumn) {
        ContentValues values = new ContentValues();
        // A null keyColumn inserts only the data column, for tables whose rows are then reached
        // only through the URI the insert returns.
        if (keyColumn != null) {
            values.put(keyColumn, key);
        }
        values.put(dataColumn, "{\"v\":1}");
        // Course rows also need a date; courseWithoutDateIsRejected shows that an insert without
        // one throws IllegalArgumentException.
        if (dir.equals(DbContract.CourseDbContract.CONTENT_URI)) {
            values.put("course_date", "01/02/2024 10:00:00 AM");
        }
        Uri inserted = resolver.insert(dir, values);
        // With no item URI given, the URI the insert returned must address the new row for the
        // update, read and delete below to each hit exactly one row.
        if (item == null) {
            item = inserted;
        }
        ContentValues change = new ContentValues();
        change.put(dataColumn, "{\"v\":2}");
        // Exactly one row must change; an item URI that matched no row would give 0.
        assertEquals(1, resolver.update(item, change, null, null));
        String read;
        // Only the data column is projected, so column 0 holds the updated value, expected to be
        // {"v":2}.
        try (Cursor cursor = resolver.query(item, new String[]{dataColumn}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            read = cursor.getString(0);
        }
        assertEquals(1, resolver.delete(item, null, null));
        // The table must be empty after the delete, so each round trip assumes it starts from an
        // empty table and leaves it that way for the next.
        try (Cursor cursor = resolver.query(dir, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
        return read;
    }

    @Test
    public void courseStoreKeepsACourseByItsId() {
        // A course item URI is the course table URI plus the course id, here 105, the same key the
        // insert stores.
        Uri item = Uri.withAppendedPath(DbContract.CourseDbContract.CONTENT_URI, "105");
        assertEquals("{\"v\":2}", roundTrip(CourseDbContract.CourseTable.CONTENT_URI, item, "course_id", "105", "course_string"));
    }

    @Test
    public void contentPageStoreKeepsAPageByContentId() {
        // One authority serves three tables; item URIs append the row's own key, whether numeric
        // (42, 55) or a name (recent).
        Uri dir = Uri.parse("content://com.valmerix.class6content_page/content_page_offline");
        assertEquals("{\"v\":2}", roundTrip(dir, Uri.withAppendedPath(dir, "42"), "content_id", "42", "content_page_data"));
        Uri lists = Uri.parse("content://com.valmerix.class6content_page/discuss_offline");
        assertEquals("{\"v\":2}", roundTrip(lists, Uri.withAppendedPath(lists, "recent"), "list_name", "recent", "list_data"));
        Uri posts = Uri.parse("content://com.valmerix.class6content_page/questions_offline");
        assertEquals("{\"v\":2}", roundTrip(posts, Uri.withAppendedPath(posts, "55"), "post_id", "55", "post_data"));
    }

    /** The URI an insert returns reaches the row it inserted. */
    @Test
    public void insertedRowIsReachedThroughTheReturnedUri() {
        Uri pages = Uri.parse("content://com.valmerix.class6content_page/");
        // No item URIs are passed here, so every update, read and delete goes through the URI each
        // insert returned.
        assertEquals("{\"v\":2}", roundTrip(DbContract.CourseDbContract.CONTENT_URI, null, "course_id", "105", "course_string"));
        assertEquals("{\"v\":2}", roundTrip(Uri.withAppendedPath(pages, "content_page_offline"), null, "content_id", "42", "content_page_data"));
        assertEquals("{\"v\":2}", roundTrip(Uri.withAppendedPath(pages, "discuss_offline"), null, "list_name", "recent", "list_data"));
        assertEquals("{\"v\":2}", roundTrip(Uri.withAppendedPath(pages, "questions_offline"), null, "post_id", "55", "post_data"));
    }

    /** The question list announces an insert and answers with its own types. */
    @Test
    public void questionListAnnouncesInsertsUnderItsOwnType() {
        Uri posts = Uri.parse("content://com.valmerix.class6content_page/questions_offline");
        ContentValues values = new ContentValues();
        values.put("post_id", "55");
        values.put("post_data", "{}");
        resolver.insert(posts, values);
        // Robolectric records each notifyChange; at least one of them must name the table URI
        // exactly.
        assertTrue(shadowOf(resolver).getNotifiedUris().stream().anyMatch(n -> n.uri.equals(posts)));
        // Both types follow vnd.android.cursor.dir or vnd.android.cursor.item plus the authority
        // and table path, the first for the table and the second for a single row.
        assertEquals("vnd.android.cursor.dir/com.valmerix.class6content_page/questions_offline", resolver.getType(posts));
        assertEquals("vnd.android.cursor.item/com.valmerix.class6content_page/questions_offline", resolver.getType(Uri.withAppendedPath(posts, "55")));
    }

    @Test
    public void activityFeedStoreKeepsRowsById() {
        String base = "content://com.valmerix.class6activity_feed/";
        // These tables take no key column, so the returned URI is the only way back to the
        // inserted row.
        assertEquals("{\"v\":2}", roundTrip(Uri.parse(base + "activity_feed_offline"), null, null, null, "feed_data"));
        assertEquals("{\"v\":2}", roundTrip(Uri.parse(base + "timeline_doc_video"), null, null, null, "doc_video_data"));
        assertEquals("{\"v\":2}", roundTrip(Uri.parse(base + "timeline_question"), null, null, null, "question_data"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void courseWithoutDateIsRejected() {
        // The course id and data alone, with no course_date, are expected to make the insert throw
        // IllegalArgumentException.
        ContentValues values = new ContentValues();
        values.put("course_id", "7");
        values.put("course_string", "{}");
        resolver.insert(DbContract.CourseDbContract.CONTENT_URI, values);
    }
}
