/*
 * Robolectric tests drive the streak details screen against three data sources: the day being
 * recorded in the "pref_streak_cache" preferences, rows in the local streak table behind the
 * streak content provider, and rows in the store of an in-process API server from TestServer. Each
 * test seeds some of these sources, opens the activity and then waits on a view or a store row,
 * because the screen loads its data asynchronously. signIn puts user 1 into the session before
 * every test. close releases any opened activity and restores the default time zone, since one
 * test changes it. The offline tests point the API base URL at a local port where no server was
 * started.
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valmerix.TestServer;
import com.valmerix.class6.R;
import com.valmerix.constants.DateFormats;
import com.valmerix.datamodels.UserData;
import com.valmerix.server.ApiServer;
import com.valmerix.sqlite.StreakContract;
import com.valmerix.sqlite.StreakProvider;
import com.valmerix.util.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class StreakDetailsActivityTest {

    /**
     * The activity reads the preferences, the content resolver and the session through this same
     * application, so what the helpers write is what the screen sees.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is captured when the test instance is built, before any test switches the default, so
     * close can put it back for the next test.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * It stays null until open runs. When a test opens a second activity, the field points at the
     * latest one and close releases that one.
     */
    private ActivityController<StreakDetailsActivity> controller;

    @Before
    public void signIn() {
        // what Picasso's own provider does at app start in a merged build
        Robolectric.setupContentProvider(PicassoProvider.class, "com.valmerix.class6.com.squareup.picasso");
        // The session holds user id 1. Server rows in these tests are seeded and matched on
        // "userId" "1", so this id ties the screen's requests to them.
        new UserSession(context).setUserData(new Gson().fromJson(
                "{\"userId\":1,\"token\":\"token-asha\",\"name\":\"Asha Verma\"}", UserData.class));
    }

    @After
    public void close() {
        // A test that fails before calling open leaves this null.
        if (controller != null) {
            controller.close();
        }
        // This must run after every test because previousDayIsFoundAcrossDaylightSavingChange
        // changes the JVM default zone, which later day keys and Calendar lookups would otherwise
        // inherit.
        TimeZone.setDefault(zone);
    }

    /**
     * This builds the key the streak cache and the streak table use for a day: day, month and
     * four-digit year joined by underscores, in the default zone. Locale.ENGLISH keeps the digits
     * ASCII whatever the device locale.
     */
    private static String dayKey(Date date) {
        return new SimpleDateFormat("dd_MM_yyyy", Locale.ENGLISH).format(date);
    }

    /**
     * This sets the day the activity picks up as the one being recorded, with its seconds. commit
     * writes synchronously, so both values are stored before open starts the activity.
     */
    private void recordDay(String dayKey, long seconds) {
        context.getSharedPreferences("pref_streak_cache", Context.MODE_PRIVATE).edit()
                .putString("streak_date", dayKey).putLong("streak_duration", seconds).commit();
    }

    /**
     * This inserts a finished day straight into the local table. All three counters get the same
     * number, so storing 3 reads as a third day in a row with three learning days in all.
     */
    private void storeLocalDay(String dayKey, long seconds, int streak) {
        ContentValues values = new ContentValues();
        values.put("date", dayKey);
        values.put("duration", seconds);
        values.put("streak_count", streak);
        values.put("longest_streak", streak);
        values.put("total_learning_days", streak);
        context.getContentResolver().insert(StreakContract.StreakTable.CONTENT_URI, values);
    }

    private StreakDetailsActivity open() {
        // setup takes the activity through create, start, resume and visible, so its views exist
        // and its loads have begun when this returns.
        controller = Robolectric.buildActivity(StreakDetailsActivity.class).setup();
        return controller.get();
    }

    private static String text(StreakDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static TextView todayColumn(StreakDetailsActivity activity) {
        int[] columns = {R.id.tvStreakSunday, R.id.tvStreakMonday, R.id.tvStreakTuesday, R.id.tvStreakWednesday,
                R.id.tvStreakThursday, R.id.tvStreakFriday, R.id.tvStreakSaturday};
        // DAY_OF_WEEK runs from 1 on Sunday to 7 on Saturday, so subtracting 1 indexes this
        // Sunday-first array. For example, Monday (2) gives index 1, which is tvStreakMonday.
        return activity.findViewById(columns[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]);
    }

    /**
     * Server-store rows are plain JSON objects. Each literal passed here must parse as an object,
     * or getAsJsonObject throws.
     */
    private static JsonObject row(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /**
     * With no earlier day stored, a recorded day starts a streak of 1. The test expects it to be
     * uploaded in seconds and also kept locally under its dd_MM_yyyy key.
     */
    @Test
    public void recordedDayIsSavedLocallyAndOnServer() {
        ApiServer server = TestServer.start();
        String today = dayKey(new Date());
        recordDay(today, 720);
        open();
        // The upload runs asynchronously, so the test polls until the server holds a row for user
        // 1.
        TestServer.waitFor(() -> !server.store.where("streaks", "userId", "1").isEmpty());
        JsonObject saved = server.store.where("streaks", "userId", "1").get(0);
        // The server row uses LocalDate's yyyy-MM-dd form, while the local table uses dd_MM_yyyy
        // for the same day.
        assertEquals(LocalDate.now().toString(), saved.get("date").getAsString());
        assertEquals(720, saved.get("readtime").getAsLong());
        // One day's row is served at the table URI with that day's key appended.
        try (Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(StreakContract.StreakTable.CONTENT_URI, today),
                new String[]{"duration", "streak_count", "total_learning_days"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(720, cursor.getLong(0));
            assertEquals(1, cursor.getInt(1));
            assertEquals(1, cursor.getInt(2));
        }
    }

    @Test
    public void previousDayIsFoundAcrossDaylightSavingChange() {
        // the app's shared formats keep the zone they were made in: make them before the switch
        DateFormats.API_DATE_FORMAT.getTimeZone();
        // In this zone the previous day is only 23 hours long, because the clocks spring forward.
        // Stepping back a fixed 24 hours from the recorded day's midnight would land two days back
        // and miss the stored row.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        TestServer.start();
        // The stored previous day already carries a streak of 3. Extending it gives 3 + 1 = 4 for
        // both the current and the longest streak.
        storeLocalDay("10_03_2024", 900, 3);
        recordDay("11_03_2024", 700);
        open();
        // The row is read straight after setup with no wait, so the test expects the local write
        // to be finished by the time setup returns.
        try (Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(StreakContract.StreakTable.CONTENT_URI, "11_03_2024"),
                new String[]{"streak_count", "longest_streak"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(4, cursor.getInt(0));
            assertEquals(4, cursor.getInt(1));
        }
    }

    @Test
    public void statsAddUpLocalDaysAndCompareServerTimeInMinutes() {
        // One content read for user 1 on the server is the count the documents total should show.
        TestServer.start().store.insert("content_reads", row("{\"userId\":\"1\",\"conId\":41}"));
        storeLocalDay("01_01_2024", 1200, 1);
        storeLocalDay("02_01_2024", 600, 2);
        // 120 seconds today is 2 minutes.
        recordDay(dayKey(new Date()), 120);
        StreakDetailsActivity activity = open();
        // local 20 + 10 + 2 minutes; the server knows only today's 120 s
        TestServer.waitFor(() -> text(activity, R.id.tvTotalMinutes).equals("32"));
        assertEquals("1", text(activity, R.id.tvTotalDocs)); // the server's count of documents read
        // Once stats load, the stats card is shown and the streak count text stays hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cvLearningStats).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvStreakCount).getVisibility());
    }

    @Test
    public void weeklyMinutesAndTodaysGoalComeFromServer() {
        ApiServer server = TestServer.start();
        // 420 seconds on today's server row is 7 minutes. The day's column pads the minutes to two
        // digits, giving "07\nmins".
        server.store.insert("streaks", row("{\"userId\":\"1\",\"date\":\"" + LocalDate.now() + "\",\"readtime\":420}"));
        StreakDetailsActivity activity = open();
        TestServer.waitFor(() -> todayColumn(activity).getText().toString().equals("07\nmins"));
        // Progress is a percentage of a 10-minute daily goal: 7 of 10 gives 70, with 3 minutes
        // left.
        assertEquals(70, ((ProgressBar) activity.findViewById(R.id.pbStreakProgress)).getProgress());
        assertEquals("7 mins completed", text(activity, R.id.tvRemainingStreak));
        assertEquals("3 mins Left", text(activity, R.id.tvTimeLeft));
    }

    @Test
    public void weeklyMinutesComeFromLocalTableOffline() {
        // No server is started, so the calls fail and the week is read from the local table
        // instead.
        System.setProperty("api.base.url", "http://127.0.0.1:9/");
        recordDay(dayKey(new Date()), 300);
        StreakDetailsActivity activity = open();
        TestServer.waitFor(() -> todayColumn(activity).getText().toString().equals("05\nmins"));
        assertEquals(50, ((ProgressBar) activity.findViewById(R.id.pbStreakProgress)).getProgress());
        // The offline path words the remainder differently from the server path. Here 300 s is 5
        // of 10 minutes, or 50%.
        assertEquals("5 minutes left", text(activity, R.id.tvTimeLeft));
    }

    /** The streak provider, keeping every cursor it hands out. */
    public static class KeptCursorsProvider extends StreakProvider {
        /**
         * This list is static so the test can reach the cursors of whatever instance Robolectric
         * builds. Because it outlives a single test, the test clears it after registering the
         * provider.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            // Each cursor is kept before it is handed back, so even one the caller drops unread
            // can be checked later.
            cursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void daysWithoutStoredRowsLeaveNoCursorOpen() {
        // Registering the subclass under the streak authority replaces the normal provider for
        // this test, so every query the activity makes is recorded.
        Robolectric.setupContentProvider(KeptCursorsProvider.class, StreakContract.AUTHORITY);
        KeptCursorsProvider.cursors.clear();
        // offline: no row for the day before the recorded day, none for that day yet, none this week
        System.setProperty("api.base.url", "http://127.0.0.1:9/");
        // This is a past day with no stored row for itself or the day before, so every lookup
        // returns an empty cursor.
        recordDay("01_01_2024", 120);
        open();
        int weekDays = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // The test expects three lookups around the recorded day plus one per day from Sunday
        // through today. On a Wednesday (4) that makes 3 + 4 = 7 cursors.
        TestServer.waitFor(() -> KeptCursorsProvider.cursors.size() >= 3 + weekDays);
        // The first activity is closed before the second opens, so the final check covers cursors
        // from both the offline run and the server run.
        controller.close();
        // the server's week has today, which has no stored row
        TestServer.start().store.insert("streaks", row("{\"userId\":\"1\",\"date\":\"" + LocalDate.now() + "\",\"readtime\":420}"));
        StreakDetailsActivity activity = open();
        TestServer.waitFor(() -> todayColumn(activity).getText().toString().equals("07\nmins"));
        // Every recorded cursor, including the empty ones, must have been closed by the activity.
        for (Cursor cursor : KeptCursorsProvider.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void recommendationsOpenDocumentAndTest() {
        ApiServer server = TestServer.start();
        // User 1 is enrolled in course 7. That course has a read document (41), an unread video
        // (42) and a test (43). The documents list is expected to hold only 42, while the test
        // goes to the tests list.
        server.store.insert("enrolments", row("{\"userId\":\"1\",\"courseId\":\"7\"}"));
        server.store.insert("contents", row("{\"conId\":41,\"courseId\":\"7\",\"type\":\"doc\",\"title\":\"Fractions\"}"));
        server.store.insert("contents", row("{\"conId\":42,\"courseId\":\"7\",\"type\":\"video\",\"title\":\"Decimals\"}"));
        server.store.insert("content_reads", row("{\"userId\":\"1\",\"conId\":41}"));
        server.store.insert("contents", row("{\"conId\":43,\"courseId\":\"7\",\"type\":\"test\",\"title\":\"Decimals quiz\"}"));
        StreakDetailsActivity activity = open();
        RecyclerView docs = activity.findViewById(R.id.rvRecommendedContent);
        RecyclerView tests = activity.findViewById(R.id.rvRecommendedTests);
        TestServer.waitFor(() -> docs.getAdapter() != null && tests.getAdapter() != null);
        assertEquals(1, docs.getAdapter().getItemCount());
        // A RecyclerView creates no children until it is measured and laid out. This pass makes
        // the first row exist so it can be read and clicked.
        docs.measure(0, 0);
        docs.layout(0, 0, 1000, 1000);
        assertEquals("Decimals", ((TextView) docs.getChildAt(0)).getText().toString());
        docs.getChildAt(0).performClick();
        Intent doc = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentPageActivity.class.getName(), doc.getComponent().getClassName());
        // The content id travels as a long extra and the type as a string.
        assertEquals(42L, doc.getLongExtra("conId", 0));
        assertEquals("video", doc.getStringExtra("contentType"));
        tests.measure(0, 0);
        tests.layout(0, 0, 1000, 1000);
        tests.getChildAt(0).performClick();
        Intent test = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), test.getComponent().getClassName());
        // The test's content id goes out as a string quizGuid, together with its course id.
        assertEquals("43", test.getStringExtra("quizGuid"));
        assertEquals("7", test.getStringExtra("courseId"));
    }

    @Test
    public void pullToRefreshHidesRecommendationsOnceNoneAreLeft() throws Exception {
        ApiServer server = TestServer.start();
        server.store.insert("enrolments", row("{\"userId\":\"1\",\"courseId\":\"7\"}"));
        server.store.insert("contents", row("{\"conId\":42,\"courseId\":\"7\",\"type\":\"doc\",\"title\":\"Decimals\"}"));
        StreakDetailsActivity activity = open();
        View docs = activity.findViewById(R.id.llRecommendedContent);
        TestServer.waitFor(() -> docs.getVisibility() == View.VISIBLE);
        // No test content exists, so the tests section is hidden from the first load.
        assertEquals(View.GONE, activity.findViewById(R.id.llRecommendedTests).getVisibility());

        // Marking 42 as read leaves nothing unread, so the refreshed list is empty and its section
        // is expected to hide.
        server.store.insert("content_reads", row("{\"userId\":\"1\",\"conId\":42}"));
        SwipeRefreshLayout swipe = activity.findViewById(R.id.mSwipeRefreshLayout);
        // The spinner is shown first so the wait below can see the activity turn it off after the
        // refresh.
        swipe.setRefreshing(true);
        // The refresh listener is private, so it is read by reflection and called directly, as a
        // swipe would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        TestServer.waitFor(() -> docs.getVisibility() == View.GONE && !swipe.isRefreshing());
    }

    @Test
    public void leaderboardRanksByMinutesAndOpensProfile() {
        ApiServer server = TestServer.start();
        // User 1 has 600 s (10 minutes) and user 2 has 1800 s (30 minutes). Ranking by minutes
        // puts user 2 first with 30.
        server.store.insert("streaks", row("{\"userId\":\"1\",\"date\":\"2024-01-01\",\"readtime\":600}"));
        server.store.insert("users", row("{\"userId\":2,\"name\":\"Ravi\",\"token\":\"token-ravi\"}"));
        server.store.insert("streaks", row("{\"userId\":\"2\",\"date\":\"2024-01-01\",\"readtime\":1800}"));
        StreakDetailsActivity activity = open();
        RecyclerView board = activity.findViewById(R.id.rvStreakLeaderBoard);
        TestServer.waitFor(() -> board.getAdapter() != null);
        assertEquals(2, board.getAdapter().getItemCount());
        board.measure(0, 0);
        board.layout(0, 0, 1000, 1000);
        View first = board.getChildAt(0);
        assertEquals("Ravi", ((TextView) first.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals("30", ((TextView) first.findViewById(R.id.tvTotalMinutes)).getText().toString());
        assertEquals("1", ((TextView) first.findViewById(R.id.tvRank)).getText().toString());
        assertEquals("2", ((TextView) board.getChildAt(1).findViewById(R.id.tvRank)).getText().toString());
        first.performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen receives the user id as a string.
        assertEquals("2", profile.getStringExtra("user_id"));
    }

    @Test
    public void infoShowsDefinitionAndBackCloses() {
        TestServer.start();
        StreakDetailsActivity activity = open();
        activity.findViewById(R.id.ivInfo).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.streak_definition),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The button click posts the dismiss to the main looper. Idling runs it before isShowing
        // is checked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        activity.findViewById(R.id.ivBackButton).performClick();
        // isFinishing turns true once finish has been called.
        assertTrue(activity.isFinishing());
    }
}
