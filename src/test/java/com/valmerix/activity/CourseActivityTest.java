/*
 * Robolectric tests of the course screen against the in-process API server. Each test starts a
 * fresh server, may sign in as user 1 and enrol through store rows, then opens the screen for a
 * course id and pumps the looper until the asynchronous load shows. They cover the course cache in
 * the content provider and its age limit, quizzes opened from the contents list, failed loads and
 * retry, and enrolling and leaving. They also cover ratings, demands, sharing, related courses,
 * the subscription banner and the renewal countdown.
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valmerix.TestServer;
import com.valmerix.class6.R;
import com.valmerix.datamodels.UserData;
import com.valmerix.server.ApiServer;
import com.valmerix.sqlite.DbContract;
import com.valmerix.util.UserSession;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CourseActivityTest {

    private ApiServer server;

    /**
     * Only the server is set up here, so a test that does not call signIn runs with no stored
     * session.
     */
    @Before
    public void setUp() {
        server = TestServer.start();
    }

    private static void signIn() {
        UserData asha = new Gson().fromJson("{\"userId\":1,\"token\":\"token-asha\",\"name\":\"Asha Verma\"}", UserData.class);
        new UserSession(RuntimeEnvironment.getApplication()).setUserData(asha);
    }

    /**
     * Writes an enrolment for user 1 straight into the server store, so the screen loads the
     * course as already enrolled.
     */
    private void enrol(String courseId) {
        JsonObject row = new JsonObject();
        row.addProperty("userId", 1);
        row.addProperty("courseId", courseId);
        server.store.insert("enrolments", row);
    }

    /**
     * setup() runs create, start and resume, so the first load of the course is already under way
     * when this returns.
     */
    private static ActivityController<CourseActivity> open(String courseId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class).putExtra("courseId", courseId);
        return Robolectric.buildActivity(CourseActivity.class, intent).setup();
    }

    private static String text(CourseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Counts the cached rows for one course in the course provider: 1 once the screen has stored
     * the course, 0 after it has been removed.
     */
    private static int cachedRows(String courseId) {
        Uri uri = Uri.withAppendedPath(DbContract.CourseDbContract.CONTENT_URI, courseId);
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void detailsLoadAreCachedAndShownFromCacheNextTime() {
        signIn();
        enrol("101");
        try (ActivityController<CourseActivity> controller = open("101")) {
            CourseActivity activity = controller.get();
            // Waits for the title, because the details arrive from the server asynchronously.
            TestServer.waitFor(() -> text(activity, R.id.tvCourseTitle).equals("Maths for Class 6"));
            RecyclerView contents = activity.findViewById(R.id.rvCourseContents);
            assertEquals(3, contents.getAdapter().getItemCount());
            // sorted by sortOrder: the video (1) comes first
            contents.measure(0, 0);
            // RecyclerView creates child views only during layout, so the list is measured and
            // laid out by hand before getChildAt is used.
            contents.layout(0, 0, 1000, 1000);
            assertEquals("Whole Numbers on the number line", ((TextView) contents.getChildAt(0)).getText().toString());
            assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rvSubCourses)).getAdapter().getItemCount());
            // Because the enrolment was stored on the server, the screen hides its enrol button.
            assertEquals(View.GONE, activity.findViewById(R.id.tvEnrollNow).getVisibility());
            assertEquals(1, cachedRows("101"));
            // the course's test opens its quiz; ending it reloads the details in full (test_attempted)
            server.store.first("courses", "courseId", "101").addProperty("title", "Maths 6");
            // The title was changed on the server just before, so the later wait succeeds only if
            // the reload goes to the server rather than the cache; child 2 is the test row, third
            // in the sorted contents.
            contents.getChildAt(2).performClick();
            try (ActivityController<TestActivity> quiz = Robolectric.buildActivity(TestActivity.class, shadowOf(activity).getNextStartedActivity()).setup()) {
                TestServer.waitFor(() -> ((TextView) quiz.get().findViewById(R.id.tvTitle)).getText().toString().equals("Whole Numbers quiz"));
                quiz.get().findViewById(R.id.ivSubmit).performClick();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                TestServer.waitFor(() -> text(activity, R.id.tvCourseTitle).equals("Maths 6"));
            }
        }
        // The cached row is shown at once, with no server behind it.
        server.stop();
        // The scroll view being visible shows that the cached details were laid out in full, not
        // only the title.
        try (ActivityController<CourseActivity> controller = open("101")) {
            assertEquals("Maths 6", text(controller.get(), R.id.tvCourseTitle));
            assertEquals(View.VISIBLE, controller.get().findViewById(R.id.mScroll).getVisibility());
        }
        // a cached copy older than 8 hours is reloaded: the course changed since shows
        Uri row = Uri.withAppendedPath(DbContract.CourseDbContract.CONTENT_URI, "101");
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        JsonObject cached;
        try (Cursor cursor = resolver.query(row, new String[]{"course_string"}, null, null, null)) {
            cursor.moveToFirst();
            cached = com.google.gson.JsonParser.parseString(cursor.getString(0)).getAsJsonObject();
        }
        // Moves the cached copy's lastUpdateTime back 9 hours (9 × 3,600,000 = 32,400,000 ms), in
        // the date pattern the cached JSON uses, so the copy is past the 8-hour limit.
        cached.addProperty("lastUpdateTime", new java.text.SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", java.util.Locale.US)
                .format(new java.util.Date(System.currentTimeMillis() - 9 * 3_600_000L)));
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("course_string", cached.toString());
        resolver.update(row, values, null, null);
        // A restarted server has the seeded title again, and marking its course as updated now
        // makes it newer than the backdated copy, so reopening reloads and shows that title.
        TestServer.start().store.first("courses", "courseId", "101").addProperty("updatedAt", System.currentTimeMillis());
        try (ActivityController<CourseActivity> controller = open("101")) {
            TestServer.waitFor(() -> text(controller.get(), R.id.tvCourseTitle).equals("Maths for Class 6"));
        }
    }

    /** An ended one-time test opens again from the course for practice; a second end is refused. */
    @Test
    public void endedTestOpensForPracticeAndIsScoredOnce() {
        signIn();
        try (ActivityController<CourseActivity> controller = open("101")) {
            CourseActivity activity = controller.get();
            RecyclerView contents = activity.findViewById(R.id.rvCourseContents);
            // The user is signed in but not enrolled; the contents can be clicked once the adapter
            // has been set.
            TestServer.waitFor(() -> contents.getAdapter() != null);
            Intent[] opened = new Intent[1];
            // Each call lays out the list, clicks the test row, keeps the started intent and
            // reports whether it asks for a second attempt.
            java.util.function.BooleanSupplier practice = () -> {
                contents.measure(0, 0);
                contents.layout(0, 0, 1000, 1000);
                contents.getChildAt(2).performClick();
                opened[0] = shadowOf(activity).getNextStartedActivity();
                return opened[0].getBooleanExtra("secondAttempt", false);
            };
            // Before any attempt, the test opens as the one-time attempt.
            assertFalse(practice.getAsBoolean());
            Intent oneTime = opened[0];
            // The same one-time intent is used twice: the first end is scored and finishes the
            // quiz, and the second is refused, leaving the quiz open with retryCount at 1.
            for (int round = 0; round < 2; round++) {
                try (ActivityController<TestActivity> quiz = Robolectric.buildActivity(TestActivity.class, oneTime).setup()) {
                    TestServer.waitFor(() -> ((TextView) quiz.get().findViewById(R.id.tvTitle)).getText().toString().equals("Whole Numbers quiz"));
                    quiz.get().findViewById(R.id.ivSubmit).performClick();
                    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    TestServer.waitFor(() -> quiz.get().isFinishing() || quiz.get().retryCount == 1);
                }
            }
            // Only one attempt reaches the server store, even though the quiz was ended twice.
            assertEquals(1, server.store.where("quiz_attempts", "userId", "1").size());
            // Repeats the click until the screen knows of the ended test and opens it as a second
            // attempt.
            TestServer.waitFor(practice);
            try (ActivityController<TestActivity> quiz = Robolectric.buildActivity(TestActivity.class, opened[0]).setup()) {
                TestServer.waitFor(() -> quiz.get().findViewById(R.id.llCorrect).getVisibility() == View.VISIBLE);
                // The practice attempt shows the correct answers and hides the time left.
                assertEquals(View.GONE, quiz.get().findViewById(R.id.llTimeLeft).getVisibility());
            }
        }
    }

    @Test
    public void quizRowsTestOffersItsNeighboursOnTheBottomBar() {
        signIn();
        enrol("101");
        // Gson parses leniently, so the unquoted keys and single quotes are accepted; sortOrder 4
        // places the new quiz after the existing test.
        server.store.insert("contents", new Gson().fromJson("{conId:5006,courseId:'101',title:'Second quiz',type:'test',sortOrder:4}", JsonObject.class));
        try (ActivityController<CourseActivity> controller = open("101")) {
            CourseActivity activity = controller.get();
            TestServer.waitFor(() -> text(activity, R.id.tvCourseTitle).equals("Maths for Class 6"));
            laidOut(activity, R.id.rvCourseContents).getChildAt(2).performClick();
            try (ActivityController<TestActivity> quiz = Robolectric.buildActivity(TestActivity.class, shadowOf(activity).getNextStartedActivity()).setup()) {
                TestServer.waitFor(() -> ((TextView) quiz.get().findViewById(R.id.tvTitle)).getText().toString().equals("Whole Numbers quiz"));
                quiz.get().findViewById(R.id.rlBottomBar).performClick();
                android.app.Dialog sheet = ShadowDialog.getLatestDialog();
                // The item before the quiz in the sorted contents is the notes page 5001.
                assertEquals("Whole Numbers: notes", ((TextView) sheet.findViewById(R.id.tvPreviousTitle)).getText().toString());
                android.widget.ListView upNext = sheet.findViewById(R.id.bottomListView);
                // Only the added quiz comes after the current one.
                assertEquals(1, upNext.getAdapter().getCount());
                upNext.performItemClick(null, 0, 0);
                Intent next = shadowOf(quiz.get()).getNextStartedActivity();
                assertEquals("5006", next.getStringExtra("quizGuid"));
                // Position 3 is the new quiz's index in the four sorted contents.
                assertEquals(3, next.getIntExtra("position", -1));
                sheet.findViewById(R.id.llPrevious).performClick();
                Intent previous = shadowOf(quiz.get()).getNextStartedActivity();
                assertEquals(ContentPageActivity.class.getName(), previous.getComponent().getClassName());
                // The previous item is a page, so it opens the content page screen with a long
                // conId.
                assertEquals(5001L, previous.getLongExtra("conId", 0));
            }
        }
    }

    @Test
    public void failedLoadRetriesOnceThenOffersRetry() {
        // The server is stopped before the screen opens, so the first load fails and the screen
        // shows its no-internet layout.
        server.stop(); // offline: "Try again" loads once the connection is back
        try (ActivityController<CourseActivity> controller = open("103")) {
            CourseActivity activity = controller.get();
            TestServer.waitFor(() -> activity.noInternetLayout.getVisibility() == View.VISIBLE);
            // The field is replaced, because the stopped server no longer serves requests; Try
            // Again then loads course 103.
            server = TestServer.start();
            activity.findViewById(R.id.tvTryAgain).performClick();
            TestServer.waitFor(() -> text(activity, R.id.tvCourseTitle).equals("Geometry Basics"));
        }
        // Course 999 has no row on the server, so the screen ends with the not-available message
        // and a Retry button, with loadAttempt at 1.
        try (ActivityController<CourseActivity> controller = open("999")) {
            CourseActivity activity = controller.get();
            TestServer.waitFor(() -> activity.okButton.getVisibility() == View.VISIBLE);
            assertEquals("This course is no longer available", text(activity, R.id.tvPlaceholder));
            assertEquals("Retry", activity.okButton.getText().toString());
            assertEquals(1, activity.loadAttempt);

            // deepCopy leaves course 103's row unchanged while a copy is stored as course 999, so
            // Retry now finds it.
            JsonObject course = server.store.first("courses", "courseId", "103").deepCopy();
            course.addProperty("courseId", "999");
            server.store.insert("courses", course);
            activity.okButton.performClick();
            TestServer.waitFor(() -> text(activity, R.id.tvCourseTitle).equals("Geometry Basics"));
            // signed out: the logged-out details, not enrolled
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEnrollNow).getVisibility());
            assertFalse(activity.enrolled);
        }
    }

    /**
     * Registers a receiver for the action with the local broadcast manager and returns a
     * one-element array that the receiver increments, since the inner class cannot assign to a
     * local variable. The receiver stays registered for the rest of the test.
     */
    private static int[] countBroadcasts(String action) {
        int[] count = {0};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count[0]++;
            }
        }, new IntentFilter(action));
        return count;
    }

    /**
     * True when any enrolment exists for the course, whatever the user.
     */
    private boolean enrolled(String courseId) {
        return server.store.where("enrolments", "courseId", courseId).size() > 0;
    }

    /**
     * Reads the message text of the latest dialog through the platform's android.R.id.message
     * view.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Measures the list and lays it out in a 1000 by 1000 box, so its visible children exist and
     * can be clicked.
     */
    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    @Test
    public void enrolThenLeaveStoresIt() {
        signIn();
        // Registered before the screen opens, so every broadcast of the action in this test is
        // counted.
        int[] broadcasts = countBroadcasts("enrolled_courses");
        try (ActivityController<CourseActivity> controller = open("103")) {
            CourseActivity activity = controller.get();
            TestServer.waitFor(() -> text(activity, R.id.tvCourseTitle).equals("Geometry Basics"));
            activity.findViewById(R.id.tvEnrollNow).performClick();
            TestServer.waitFor(() -> activity.enrolled);
            assertTrue(enrolled("103"));
            // Enrolling also stores the course in the provider cache.
            assertEquals(1, cachedRows("103"));
            assertEquals(View.GONE, activity.findViewById(R.id.tvEnrollNow).getVisibility());

            // a second enrolment is refused: the server's message in an error dialog
            activity.enrollCourse();
            // enrollCourse is called directly because the enrol button is hidden by now; once the
            // loading dialog has gone, the refused call has finished and its error dialog is the
            // latest dialog.
            TestServer.waitFor(() -> !com.valmerix.loading.LoadingDialogHelper.isShowing());
            assertEquals("You are already enrolled in this course", dialogMessage());
            ShadowDialog.getLatestDialog().dismiss();

            activity.findViewById(R.id.cvViewMoreOthers).performClick();
            assertEquals(View.VISIBLE, activity.leaveCourseCard.getVisibility());
            // The leave card appears after the extra options are expanded, and leaving goes
            // through a confirmation dialog.
            activity.leaveCourseCard.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // By the time the leave is done, the action has been broadcast three times in this
            // test, and both the server row and the cached row are gone.
            TestServer.waitFor(() -> !enrolled("103") && broadcasts[0] == 3);
            assertEquals(0, cachedRows("103"));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEnrollNow).getVisibility());
        }
    }

    @Test
    public void offlineEnrolShowsLoadingThenTheError() {
        signIn();
        try (ActivityController<CourseActivity> controller = open("103")) {
            CourseActivity activity = controller.get();
            TestServer.waitFor(() -> text(activity, R.id.tvCourseTitle).equals("Geometry Basics"));
            server.stop();
            activity.findViewById(R.id.tvEnrollNow).performClick();
            // Checked right after the click, before the looper runs the failing request.
            assertTrue(com.valmerix.loading.LoadingDialogHelper.isShowing());
            TestServer.waitFor(() -> !com.valmerix.loading.LoadingDialogHelper.isShowing());
            assertEquals("Please check your internet connection and try again.", dialogMessage());
            assertFalse(activity.enrolled);
        }
    }

    @Test
    public void ratingNeedsACommentUnlessExcellent() {
        signIn();
        enrol("101");
        enrol("103");
        // A stored view count of 5 makes the feedback card appear on these screens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("course_view_count", 5).commit();
        try (ActivityController<CourseActivity> controller = open("101")) {
            CourseActivity activity = controller.get();
            TestServer.waitFor(() -> activity.findViewById(R.id.cvFeedback).getVisibility() == View.VISIBLE);
            // A Poor rating asks for a comment; submitting without one only shows a toast, and
            // with one the rating is stored as 1 along with the text.
            activity.findViewById(R.id.rbPoor).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.llComment).getVisibility());
            activity.findViewById(R.id.tvSubmit).performClick();
            assertEquals("Please enter a comment", ShadowToast.getTextOfLatestToast());
            ((EditText) activity.findViewById(R.id.etComment)).setText("More worked examples");
            activity.findViewById(R.id.tvSubmit).performClick();
            TestServer.waitFor(() -> server.store.first("ratings", "courseId", "101") != null);
            JsonObject rating = server.store.first("ratings", "courseId", "101");
            assertEquals(1f, rating.get("rating").getAsFloat(), 0f);
            assertEquals("More worked examples", rating.get("feedback").getAsString());
            assertEquals(View.GONE, activity.findViewById(R.id.cvFeedback).getVisibility());
        }
        try (ActivityController<CourseActivity> controller = open("103")) {
            CourseActivity activity = controller.get();
            TestServer.waitFor(() -> activity.findViewById(R.id.cvFeedback).getVisibility() == View.VISIBLE);
            // Excellent needs no comment: the rating is saved at once and a prompt to rate the app
            // is shown.
            activity.findViewById(R.id.rbExcellent).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.rating).getVisibility());
            TestServer.waitFor(() -> server.store.first("ratings", "courseId", "103") != null);
            // Accepting the prompt sets the rated flag in the apprater preferences and opens the
            // store's details page.
            activity.findViewById(R.id.tvOkay).performClick();
            assertTrue(activity.getSharedPreferences("apprater", 0).getBoolean("play_store_rated", false));
            assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().startsWith("market://details?id="));
        }
    }

    @Test
    public void raiseDemandSuggestsChecksTopicAndSaves() {
        signIn();
        try (ActivityController<CourseActivity> controller = open("101")) {
            CourseActivity activity = controller.get();
            TestServer.waitFor(() -> text(activity, R.id.tvCourseTitle).equals("Maths for Class 6"));
            activity.findViewById(R.id.cvRaiseDemand).performClick();
            // Idles so the dialog is showing before its views are looked up.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            android.app.AlertDialog dialog = activity.alertDialog;
            // Choosing video changes the wording of the topic label.
            dialog.findViewById(R.id.rbVideo).performClick();
            assertEquals("You need Videos for which topic?", ((TextView) dialog.findViewById(R.id.tvTopicLabel)).getText().toString());
            EditText topic = dialog.findViewById(R.id.etTopicName);

            // The positive button with an empty topic sets an error and leaves the dialog open.
            dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals("Please enter a related topic", topic.getError().toString());
            assertTrue(dialog.isShowing());

            // Typing a topic asks the server for matching content; whole followed by a space gives
            // 3 suggestions.
            topic.setText("whole ");
            RecyclerView suggestions = dialog.findViewById(R.id.rvSuggestions);
            TestServer.waitFor(() -> suggestions.getAdapter().getItemCount() == 3);

            topic.setText("Mixed fractions");
            dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            assertFalse(dialog.isShowing());
            TestServer.waitFor(() -> server.store.first("demands", "topic", "Mixed fractions") != null);
            JsonObject demand = server.store.first("demands", "topic", "Mixed fractions");
            assertEquals(2, demand.get("demandType").getAsInt());
            assertEquals("101", demand.get("suggestedCourseId").getAsString());
            // Saving the demand leads to a new dialog, different from the demand dialog.
            TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());

            // the same topic again is blocked: "View Question" opens the asked question
            activity.submitDemand("Mixed fractions", 2);
            // Waits for the refusal dialog, which is different from the first demand dialog,
            // before pressing its positive button.
            TestServer.waitFor(() -> activity.alertDialog != dialog && activity.alertDialog.isShowing());
            activity.alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals("valmerix://question?id=" + demand.get("forumId").getAsString(), view.getData().toString());
            // The view intent carries only a data URI, and resolving it shows that
            // QuestionActivity handles that URI.
            assertEquals(QuestionActivity.class.getName(), activity.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        }
    }

    @Test
    public void shareCreatesTheCourseLink() {
        signIn();
        try (ActivityController<CourseActivity> controller = open("101")) {
            CourseActivity activity = controller.get();
            TestServer.waitFor(() -> text(activity, R.id.tvCourseTitle).equals("Maths for Class 6"));
            server.stop(); // offline, the link fails and its loading dialog goes
            activity.findViewById(R.id.cvShareCourse).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.llShare).performClick();
            TestServer.waitFor(() -> !com.valmerix.loading.LoadingDialogHelper.isShowing());
            assertFalse(ShadowDialog.getLatestDialog().isShowing()); // showError false: no error dialog
            // The server is restarted and kept in the field, so the second share runs against a
            // live server whose store the assertion reads.
            server = TestServer.start();
            activity.findViewById(R.id.cvShareCourse).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.llShare).performClick();
            // peekNextStartedActivity checks without consuming the intent, so
            // getNextStartedActivity can then take the chooser.
            TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The link the server stored for the share is the first web_links row, and the shared
            // text ends with it.
            String url = server.store.table("web_links").get(0).getAsJsonObject().get("url").getAsString();
            assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith(url));
        }
    }

    @Test
    public void relatedCoursesLeaveOutTheSameTitleAndOpenTheirCourse() {
        signIn();
        try (ActivityController<CourseActivity> controller = open("101")) {
            CourseActivity activity = controller.get();
            // The related courses load separately from the details, so the test waits until the
            // list has entries.
            TestServer.waitFor(() -> activity.relatedCourses.size() > 0);
            assertEquals(3, activity.relatedCourses.size());
            // None of them has the open course's title, compared without regard to letter case.
            for (com.valmerix.datamodels.Course course : activity.relatedCourses) {
                assertFalse(course.getTitle().equalsIgnoreCase("Maths for Class 6"));
            }
            activity.findViewById(R.id.cvViewMoreOthers).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.llRelatedCourses).getVisibility());
            laidOut(activity, R.id.rvRelatedCourses).getChildAt(0).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(CourseActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(activity.relatedCourses.get(0).getCourseId(), next.getStringExtra("courseId"));
        }
    }

    @Test
    public void infinityBannerOpensPaymentAndAPurchaseReloads() {
        signIn();
        try (ActivityController<CourseActivity> controller = open("101")) {
            CourseActivity activity = controller.get();
            TestServer.waitFor(() -> activity.findViewById(R.id.cvInfinityBanner).getVisibility() == View.VISIBLE);
            activity.findViewById(R.id.cvInfinityBanner).performClick();
            Intent payment = shadowOf(activity).getNextStartedActivity();
            assertEquals(SubscriptionPaymentActivity.class.getName(), payment.getComponent().getClassName());
            // The payment screen gets the course as cid=101 and the category 20.
            assertEquals("cid=101", payment.getStringExtra("id"));
            assertEquals("20", payment.getStringExtra("catId"));

            // a purchase reloads the details: a change on the server shows
            JsonObject course = server.store.first("courses", "courseId", "101");
            course.addProperty("title", "Maths for Class 6 (new)");
            // Setting updatedAt one minute (60,000 ms) in the future makes the server's course
            // newer than any cached copy.
            course.addProperty("updatedAt", System.currentTimeMillis() + 60_000);
            // Request 200 with RESULT_OK and no data is the purchase result, and it makes the
            // screen reload the details.
            activity.onActivityResult(200, Activity.RESULT_OK, null);
            TestServer.waitFor(() -> text(activity, R.id.tvCourseTitle).equals("Maths for Class 6 (new)"));

            // Request 810 with a cancelled result and a cancelled sign-in status only shows the
            // cancelled toast.
            Intent cancelled = new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
            activity.onActivityResult(810, Activity.RESULT_CANCELED, cancelled);
            assertEquals(activity.getString(R.string.google_login_cancelled), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void renewReminderCountsDownToTheExpiry() throws Exception {
        // Stores a subscribed user, so the renewal reminder can appear.
        new UserSession(RuntimeEnvironment.getApplication()).setUserData(new Gson().fromJson(
                "{\"userId\":1,\"token\":\"token-asha\",\"isSubscribed\":true}", UserData.class));
        // The end date is three days ahead, in the MMM dd, yyyy pattern and the default locale,
        // and is stored under infinity_end_date.
        String expiry = new java.text.SimpleDateFormat("MMM dd, yyyy").format(new java.util.Date(System.currentTimeMillis() + 3 * 86_400_000L));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("infinity_end_date", expiry).commit();
        try (ActivityController<CourseActivity> controller = open("101")) {
            CourseActivity activity = controller.get();
            TestServer.waitFor(() -> activity.findViewById(R.id.renew).getVisibility() == View.VISIBLE);
            // The timer is a private field, so it is read by reflection to drive a tick directly.
            java.lang.reflect.Field timer = CourseActivity.class.getDeclaredField("countDownTimer");
            timer.setAccessible(true);
            // 5 × 3,600,000 + 61,000 = 18,061,000 ms; the day and hour fields show their parts of
            // this time zero-padded to two digits, 00 and 05.
            shadowOf((android.os.CountDownTimer) timer.get(activity)).invokeTick(5 * 3_600_000L + 61_000L); // 0 days 5 h 1 min 1 s left
            assertTrue(text(activity, R.id.tvDays).startsWith("00"));
            assertTrue(text(activity, R.id.tvHours).startsWith("05"));
            activity.findViewById(R.id.renew).performClick();
            // The renew click opens a screen whose source extra names this reminder.
            assertEquals("Course Screen Renew Reminder", shadowOf(activity).getNextStartedActivity().getStringExtra("source"));
        }
    }
}
