/*
 * Robolectric tests drive TestActivity against a local test server and check loading, answer
 * saving, submitting, retries after failures, daily limits, practise and topic modes, section and
 * question-map navigation, sharing, and the up-next sheet. Before every test, signIn starts a
 * fresh server and stores a signed-in user, whose id 1 is what the server-store queries look up.
 * The open helper builds the activity and waits for its asynchronous load to settle, so each test
 * asserts on a finished screen. The page, choose, answerOf and latestDialog helpers read the
 * pager, the options, the server's stored rows and the newest question dialog. Tests that stop and
 * restart the server reassign the server field, because answerOf and insert read whichever server
 * is current.
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valmerix.TestServer;
import com.valmerix.class6.R;
import com.valmerix.datamodels.UserData;
import com.valmerix.server.ApiServer;
import com.valmerix.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    /**
     * Replaced whenever a test restarts the server; the helpers that read the store always use the
     * current value.
     */
    private ApiServer server;
    private Application app;

    @Before
    public void signIn() {
        // A new server per test keeps rows stored by one test out of the next.
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // The stored user has userId 1, which is why every store lookup below filters on "1".
        new UserSession(app).setUserData(new Gson().fromJson(
                "{\"userId\":1,\"name\":\"Asha Verma\",\"email\":\"asha@example.com\",\"token\":\"token-asha\"}", UserData.class));
    }

    private ActivityController<TestActivity> open(Intent intent) {
        // setup() carries the activity through create, start and resume before the wait begins.
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class, intent).setup();
        ViewPager pager = controller.get().findViewById(R.id.viewPager);
        // Three outcomes count as settled: the pager got an adapter (questions loaded), the limit
        // panel is showing, or the progress wheel is gone (for example a failed offline load);
        // without this wait, assertions would race the asynchronous load.
        TestServer.waitFor(() -> pager.getAdapter() != null
                || controller.get().findViewById(R.id.llLimit).getVisibility() == View.VISIBLE
                || controller.get().findViewById(R.id.progress_wheel).getVisibility() == View.GONE);
        return controller;
    }

    private ActivityController<TestActivity> openQuiz(String guid) {
        return open(new Intent(app, TestActivity.class).putExtra("quizGuid", guid).putExtra("courseId", "1"));
    }

    /** The page of the pager that shows question number (1-based). */
    private static View page(TestActivity activity, int number) {
        // Pages are found by their question text rather than by child index, because the order of
        // the pager's children need not follow page order; only pages the pager currently holds as
        // children can be found.
        ViewGroup pager = activity.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The "N." prefix keeps numbers apart: for number 1 the prefix is "1.", which a page
            // starting "10." does not match.
            if (((TextView) child.findViewById(R.id.tvQuestion)).getText().toString().startsWith(number + ".")) {
                return child;
            }
        }
        // Failing as an assertion makes a missing page show up as a test failure, not as a null
        // view later.
        throw new AssertionError("no page " + number);
    }

    /**
     * The option is a 0-based index into the RadioGroup's children; the tests expect index 1 to
     * save "B" and index 2 to save "C".
     */
    private static void choose(TestActivity activity, int number, int option) {
        ((RadioGroup) page(activity, number).findViewById(R.id.rgOptions)).getChildAt(option).performClick();
    }

    private JsonObject answerOf(int questionId) {
        // Null until the activity has saved an answer for that question, which is why the tests
        // poll it inside waitFor.
        return server.store.first("quiz_answers", "questionId", String.valueOf(questionId));
    }

    /** The question dialog shown last (the loading dialog aside). */
    private static AlertDialog latestDialog() {
        // Walks the shown dialogs newest first and skips any that is not an AlertDialog, such as
        // the loading dialog; returns null when no AlertDialog has been shown.
        java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    @Test
    public void oneTimeQuizRestoresSavedAnswersAndRunsTheClock() {
        // A saved answer for question 102 is seeded before the screen opens, so the restored state
        // must count one attempted question out of three.
        JsonObject saved = new JsonObject();
        saved.addProperty("userId", "1");
        saved.addProperty("quizId", "1");
        saved.addProperty("questionId", "102");
        saved.addProperty("selectedValue", "C");
        server.store.insert("quiz_answers", saved);
        try (ActivityController<TestActivity> controller = openQuiz("quiz-fractions")) {
            TestActivity activity = controller.get();
            assertEquals("Fractions Quiz", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
            assertEquals("1/3", ((TextView) activity.findViewById(R.id.tvAttemptedCount)).getText().toString());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.llTimeLeft).getVisibility());
            // countAttempted has to agree with the "1/3" label, so the label is not the only
            // record of restored answers.
            assertEquals(1, activity.countAttempted());
            // the server sends no answer key before the quiz is ended
            assertEquals(null, server.store.first("quiz_attempts", "userId", "1"));
            // The preference counter starts at the default 0 and is expected to be 1 after one
            // quiz opens.
            assertEquals(1, app.getSharedPreferences("user_level", Context.MODE_PRIVATE).getInt("test", 0));
        }
    }

    @Test
    public void leavingAOneTimeQuizStopsItsClock() {
        // Opened without try-with-resources because the test tears the screen down itself before
        // advancing the clock.
        ActivityController<TestActivity> controller = openQuiz("quiz-fractions");
        TextView timer = controller.get().findViewById(R.id.tvTimer);
        String shown = timer.getText().toString();
        controller.pause().stop().destroy();
        // Thirty-one minutes of main-looper time would let any countdown still running after
        // destroy change the timer text.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(31));
        assertEquals(shown, timer.getText().toString()); // no "Time up!": the clock went with the screen
    }

    @Test
    public void slowFirstLoadShowsTheLoadingTextUntilTheQuestionsCome() {
        ActivityController<TestActivity> controller;
        // Holding the store's lock keeps the server from answering until the block ends, so the
        // load stays pending.
        synchronized (server.store) { // the server answers once the test lets go of its data
            controller = Robolectric.buildActivity(TestActivity.class, new Intent(app, TestActivity.class)
                    .putExtra("quizGuid", "quiz-fractions").putExtra("courseId", "1")).setup();
            // After four idle seconds the loading dialog is expected to be showing.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
            assertTrue(com.valmerix.loading.LoadingDialogHelper.isShowing());
        }
        ViewPager pager = controller.get().findViewById(R.id.viewPager);
        // Once the lock is released the questions arrive, and the loading dialog must be gone by
        // then.
        TestServer.waitFor(() -> pager.getAdapter() != null);
        assertFalse(com.valmerix.loading.LoadingDialogHelper.isShowing());
        controller.pause().stop().destroy();
    }

    @Test
    public void answersAreSavedOnMovingOnAndNoneAsN() {
        try (ActivityController<TestActivity> controller = openQuiz("quiz-fractions")) {
            TestActivity activity = controller.get();
            // Option 1 on question 1 is expected to be saved as "B" when the user moves on.
            choose(activity, 1, 1);
            activity.findViewById(R.id.ivNext).performClick();
            TestServer.waitFor(() -> answerOf(101) != null);
            assertEquals("B", answerOf(101).get("selectedValue").getAsString());
            // Moving past question 2 with nothing chosen still saves a row, with the value "N".
            activity.findViewById(R.id.ivNext).performClick();
            TestServer.waitFor(() -> answerOf(102) != null);
            assertEquals("N", answerOf(102).get("selectedValue").getAsString());
            // The "N" answer does not count as attempted, so the label stays at one out of three.
            assertEquals("1/3", ((TextView) activity.findViewById(R.id.tvAttemptedCount)).getText().toString());
        }
    }

    @Test
    public void submitEndsTheQuizScoresItAndOpensTheResult() {
        // Counts "test_attempted" local broadcasts so the test can check that exactly one is sent
        // on submit.
        AtomicInteger broadcasts = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.incrementAndGet();
            }
        }, new IntentFilter("test_attempted"));
        // the third test started: the level-up notice
        app.getSharedPreferences("user_level", Context.MODE_PRIVATE).edit().putInt("test", 2).commit();
        // The level counter was set to 2 above, so opening this quiz takes it into the level-up
        // case.
        try (ActivityController<TestActivity> controller = openQuiz("quiz-fractions")) {
            TestActivity activity = controller.get();
            choose(activity, 1, 0);
            activity.findViewById(R.id.ivSubmit).performClick();
            // Submit first asks for confirmation; the positive button ends the quiz.
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestServer.waitFor(() -> server.store.first("quiz_attempts", "userId", "1") != null);
            // The test waits both for the stored attempt and for the activity to finish, since the
            // result screen opens only after the quiz has ended.
            TestServer.waitFor(activity::isFinishing);
            assertEquals(4.0, server.store.first("quiz_attempts", "userId", "1").get("score").getAsDouble(), 0.001);
            // getNextStartedActivity also removes the intent from the shadow's queue, so it is
            // read exactly once.
            Intent result = shadowOf(activity).getNextStartedActivity();
            assertEquals(TestResultActivity.class.getName(), result.getComponent().getClassName());
            assertEquals("Fractions Quiz", result.getStringExtra("quizName"));
            assertEquals("1", result.getStringExtra("quizId"));
            assertEquals(1, broadcasts.get());
            // The first posted notification is expected to be the level-up one, with a content
            // intent that opens LevelActivity.
            Notification levelUp = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
            assertEquals(LevelActivity.class.getName(), shadowOf(levelUp.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }

    @Test
    public void failedAnswerSaveAsksThenRetries() {
        try (ActivityController<TestActivity> controller = openQuiz("quiz-fractions")) {
            TestActivity activity = controller.get();
            // The server goes down only after the questions have loaded, so only the answer save
            // fails.
            server.stop();
            choose(activity, 1, 2);
            activity.findViewById(R.id.ivNext).performClick();
            TestServer.waitFor(() -> latestDialog() != null && latestDialog().isShowing());
            // The restarted server must be put in the field before the retry, or answerOf would
            // still read the stopped one.
            server = TestServer.start();
            // The positive button of the error dialog retries the save, which must then store "C"
            // for option 2.
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestServer.waitFor(() -> answerOf(101) != null);
            assertEquals("C", answerOf(101).get("selectedValue").getAsString());
        }
    }

    @Test
    public void failedEndRetriesOnceSilentlyThenAsksAndRetryEnds() {
        try (ActivityController<TestActivity> controller = openQuiz("quiz-fractions")) {
            TestActivity activity = controller.get();
            // With the server down, ending the quiz fails.
            server.stop();
            activity.findViewById(R.id.ivSubmit).performClick();
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The error dialog appears only after one silent retry, which the test reads from
            // retryCount.
            TestServer.waitFor(() -> latestDialog().isShowing() && activity.retryCount == 1);
            AlertDialog error = latestDialog();
            assertEquals("Error", ((TextView) error.findViewById(R.id.alertTitle)).getText().toString());
            // Retry fails again: one silent retry, then the question comes back (no endless loop)
            error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // A new dialog object (not the earlier error dialog) must appear, and the activity
            // must still be open.
            TestServer.waitFor(() -> latestDialog() != error && latestDialog().isShowing());
            assertFalse(activity.isFinishing());
            server = TestServer.start();
            // With the server back, confirming again ends the quiz and finishes the activity.
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestServer.waitFor(activity::isFinishing);
            assertTrue(server.store.first("quiz_attempts", "userId", "1") != null);
        }
    }

    @Test
    public void nonSubscriberPastTheDailyLimitGetsTheUpsellNotTheTest() {
        // Both counters are preset to 5 so that this user starts past the daily limit.
        app.getSharedPreferences("user_level", Context.MODE_PRIVATE).edit().putInt("test", 5).commit();
        app.getSharedPreferences("test_attempt_pref", Context.MODE_PRIVATE).edit().putInt("test_attempted", 5).commit();
        try (ActivityController<TestActivity> controller = openQuiz("quiz-fractions")) {
            TestActivity activity = controller.get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.llLimit).getVisibility());
            // No quiz_starts row may exist, so the quiz never started on the server.
            assertEquals(null, server.store.first("quiz_starts", "userId", "1"));
            activity.findViewById(R.id.cvLearnMore).performClick();
            assertEquals(SubscriptionPaymentActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void reportNeedsAMessageThenReachesTheServer() throws Exception {
        try (ActivityController<TestActivity> controller = openQuiz("quiz-fractions")) {
            TestActivity activity = controller.get();
            // the settings popup (an AppCompat PopupMenu, not tracked by Robolectric) leads here
            java.lang.reflect.Method report = TestActivity.class.getDeclaredMethod("showReportDialog");
            report.setAccessible(true);
            report.invoke(activity);
            AlertDialog dialog = latestDialog();
            // Submitting with an empty message only shows a toast and keeps the dialog open.
            dialog.findViewById(R.id.submitButton).performClick();
            assertEquals("Please give some explanation", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
            ((TextView) dialog.findViewById(R.id.messageInput)).setText("Option A is also 2/4");
            dialog.findViewById(R.id.submitButton).performClick();
            // The report is filed against question 101, the one shown first.
            TestServer.waitFor(() -> server.store.first("quiz_reports", "questionId", "101") != null);
            assertEquals("Option A is also 2/4", server.store.first("quiz_reports", "questionId", "101").get("message").getAsString());
        }
    }

    /**
     * Reads a TextView's text from a dialog by id; the view must exist and be a TextView.
     */
    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void insert(String table, String json) {
        // Callers pass relaxed JSON with single quotes and bare names, which Gson's lenient
        // parsing accepts.
        server.store.insert(table, new Gson().fromJson(json, JsonObject.class));
    }

    @Test
    public void practiseAgainIsGradedOnTheDeviceRankedAndPicksUpWhereLeftOff() {
        // Two stored attempts for the quiz (user 2 with 8, user 1 with 4) are the data the rank in
        // the summary is taken from.
        insert("quiz_attempts", "{userId:'2',quizId:'1',score:8}");
        insert("quiz_attempts", "{userId:'1',quizId:'1',score:4}");
        // The saved answer "A" for question 101 is what the practise screen must grade as the one
        // correct answer, giving "1/3".
        insert("quiz_answers", "{userId:'1',quizId:'1',questionId:'101',selectedValue:'A'}");
        Intent practise = new Intent(app, TestActivity.class).putExtra("quizGuid", "quiz-fractions")
                .putExtra("courseId", "1").putExtra("secondAttempt", true);
        try (ActivityController<TestActivity> controller = open(practise)) {
            TestActivity activity = controller.get();
            assertEquals("1/3", ((TextView) activity.findViewById(R.id.tvCorrectCount)).getText().toString());
            // In practise mode, submit shows a summary dialog graded on the device, with no
            // confirmation step; the test waits for the rank view to exist.
            activity.findViewById(R.id.ivSubmit).performClick();
            TestServer.waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.rankValueText) != null);
            AlertDialog summary = latestDialog();
            assertEquals("2/3", text(summary, R.id.rankValueText));
            // Counts in the summary are two-digit, so one correct answer shows as "01".
            assertEquals("01", text(summary, R.id.correctText));
            assertEquals("01", text(summary, R.id.attemptedText));
            summary.findViewById(R.id.closeButton).performClick();
            // Moving to page 1 before the screen goes away is the position the second opening must
            // offer to resume.
            activity.findViewById(R.id.ivNext).performClick();
            controller.pause().stop().destroy();
        }
        try (ActivityController<TestActivity> controller = open(practise)) {
            // Reopening the same practise quiz asks straight away whether to resume, and the
            // positive answer returns the pager to item 1.
            AlertDialog resume = latestDialog();
            assertEquals("Do you want to pick up where you left off?", ((TextView) resume.findViewById(android.R.id.message)).getText().toString());
            resume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(1, ((ViewPager) controller.get().findViewById(R.id.viewPager)).getCurrentItem());
        }
    }

    @Test
    public void topicTestIsGradedOnTheDeviceAndItsTimeCountsForTheDailyStreak() {
        // Today's date, in the app's own format, is what makes the seeded 330 of streak time count
        // as today's.
        String today = com.valmerix.constants.DateFormats.dateFormat.format(new java.util.Date());
        app.getSharedPreferences("pref_streak_cache", Context.MODE_PRIVATE).edit()
                .putString("streak_date", today).putLong("streak_duration", 330).commit();
        // A topicId with no quizGuid opens a topic test, whose title comes from the "name" extra.
        ActivityController<TestActivity> controller = open(new Intent(app, TestActivity.class)
                .putExtra("topicId", "fractions").putExtra("name", "Fractions practice"));
        TestActivity activity = controller.get();
        assertEquals("Fractions practice", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        choose(activity, 1, 0);
        activity.findViewById(R.id.ivNext).performClick();
        // Moving on after option 0 grades question 1 on the device, so the correct count becomes
        // one out of three.
        assertEquals("1/3", ((TextView) activity.findViewById(R.id.tvCorrectCount)).getText().toString());
        activity.findViewById(R.id.ivSubmit).performClick();
        AlertDialog summary = latestDialog();
        assertEquals("01", text(summary, R.id.correctText));
        // Topic tests have no rank, so the rank row in the summary is hidden.
        assertEquals(View.GONE, summary.findViewById(R.id.rankLayout).getVisibility());
        // Moving the start time back 60_000 ms makes the test look a minute long when its time is
        // added.
        activity.testStartTime -= 60_000; // a minute's test
        summary.findViewById(R.id.retryButton).performClick();
        assertTrue(activity.isFinishing());
        // The screen is stopped, restarted and stopped again; the streak time must be added only
        // once.
        controller.pause().stop().restart().stop(); // a second stop adds the test's time no more
        String day = java.time.LocalDate.now().toString();
        // The flag is set only after the streak call finishes, so reading the server rows before
        // it would race.
        TestServer.waitFor(() -> app.getSharedPreferences("pref_streak_cache", Context.MODE_PRIVATE).getBoolean("streak_complete_first_open_call", false));
        JsonObject saved = null;
        // Of the user's streak rows, the last one whose ISO date is today is kept.
        for (JsonObject row : server.store.where("streaks", "userId", "1")) {
            saved = day.equals(row.get("date").getAsString()) ? row : saved;
        }
        // The stored read time must be at least the 330 seeded in the cache.
        assertTrue(saved.get("readtime").getAsLong() >= 330);
        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The first notification is expected to be a reminder whose text starts "3 more minutes".
        assertTrue(shadowOf(reminder).getContentText().toString().startsWith("3 more minutes"));
        controller.destroy();
    }

    @Test
    public void dynamicTestLoadsUntilTheDailyLimitThenOffersInfinity() {
        // A dynamic test is chosen by "count" rather than a quiz id; here two questions.
        Intent dynamic = new Intent(app, TestActivity.class).putExtra("count", 2).putExtra("courseId", "1").putExtra("name", "Quick mix");
        // The server is down when the screen opens, so the first load fails and open returns once
        // the wheel is gone.
        server.stop();
        try (ActivityController<TestActivity> controller = open(dynamic)) {
            server = TestServer.start(); // offline first: Try again loads the test
            // Two rows for today are stored for this user and course before the retry.
            insert("dynamic_tests", "{userId:'1',courseId:'1',count:2,date:'" + java.time.LocalDate.now() + "'}");
            insert("dynamic_tests", "{userId:'1',courseId:'1',count:2,date:'" + java.time.LocalDate.now() + "'}");
            controller.get().findViewById(R.id.tvTryAgain).performClick();
            // The retried load must bring exactly the two requested questions, none of them
            // answered yet.
            TestServer.waitFor(() -> controller.get().countUnattempted() == 2);
            assertEquals("Quick mix", ((TextView) controller.get().findViewById(R.id.tvTitle)).getText().toString());
            // One dynamic test loaded, so the local counter reads 1.
            assertEquals(1, androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).getInt("dynamic_test_count", 0));
        }
        try (ActivityController<TestActivity> controller = open(dynamic)) {
            TestActivity activity = controller.get();
            // Opening a second time is expected to show the limit panel, and its card opens a
            // screen whose "source" extra names the dynamic test limit.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.llLimit).getVisibility());
            activity.findViewById(R.id.cvLearnMore).performClick();
            assertEquals("Dynamic Test limit reached", shadowOf(activity).getNextStartedActivity().getStringExtra("source"));
        }
    }

    @Test
    public void sectionsAndTheQuestionMapMoveBetweenQuestions() {
        try (ActivityController<TestActivity> controller = openQuiz("quiz-fractions")) {
            TestActivity activity = controller.get();
            ViewPager pager = activity.findViewById(R.id.viewPager);
            com.google.android.material.tabs.TabLayout tabs = activity.findViewById(R.id.tabs);
            // The quiz has two sections, so two tabs.
            assertEquals(2, tabs.getTabCount());
            tabs.getTabAt(1).select();
            // Selecting the second tab jumps the pager to item 2, where that section starts.
            assertEquals(2, pager.getCurrentItem());
            activity.findViewById(R.id.ivOpen).performClick();
            android.widget.GridView grid = activity.findViewById(R.id.gridView);
            // getView builds the first grid cell directly; clicking it must move both the pager
            // and the tab back to the start.
            grid.getAdapter().getView(0, null, grid).findViewById(R.id.clNumber).performClick();
            assertEquals(0, pager.getCurrentItem());
            assertEquals(0, tabs.getSelectedTabPosition());
        }
    }

    @Test
    public void shareSendsTheTestsLink() {
        try (ActivityController<TestActivity> controller = openQuiz("quiz-fractions")) {
            TestActivity activity = controller.get();
            activity.findViewById(R.id.ivShare).performClick();
            // Sharing starts an activity only after an asynchronous step, so the test polls for
            // it.
            TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            // The started intent wraps the real send intent in EXTRA_INTENT, and the text is read
            // from that inner one.
            Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            JsonObject link = server.store.first("web_links", "key", "3/1/34/1");
            // The shared text must end with the quiz title in quotes and the link that the server
            // stored under the given key.
            assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("Fractions Quiz\"? " + link.get("url").getAsString()));
        }
    }

    @Test
    public void upNextNotesTheNextItemAndOpensThePreviousDocument() {
        // The list is a pdf with conId 11, then this quiz, then the decimals quiz; position 1 puts
        // this quiz in the middle.
        String list = "[{conId:11,contentType:'pdf',title:'Fractions notes'},{conId:0,quizGuid:'quiz-fractions',courseId:'1'},"
                + "{conId:0,quizGuid:'quiz-decimals',courseId:'1',title:'Decimals Quiz'}]";
        try (ActivityController<TestActivity> controller = open(new Intent(app, TestActivity.class).putExtra("quizGuid", "quiz-fractions")
                .putExtra("courseId", "1").putExtra("docsVideosList", list).putExtra("position", 1))) {
            TestActivity activity = controller.get();
            // The item after the current one is written to the next_content preference when the
            // screen opens.
            assertTrue(androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("next_content", "").contains("quiz-decimals"));
            activity.findViewById(R.id.rlBottomBar).performClick();
            // Tapping the bottom bar shows a sheet whose previous entry is the pdf and whose list
            // holds the single item after this quiz.
            android.app.Dialog sheet = ShadowDialog.getLatestDialog();
            assertEquals("Fractions notes", text(sheet, R.id.tvPreviousTitle));
            assertEquals(1, ((android.widget.ListView) sheet.findViewById(R.id.bottomListView)).getAdapter().getCount());
            sheet.findViewById(R.id.llPrevious).performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(ContentPageActivity.class.getName(), opened.getComponent().getClassName());
            // Opening the previous item passes its conId 11 as a long extra and finishes this
            // screen.
            assertEquals(11L, opened.getLongExtra("conId", 0));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void serverAttemptLimitShowsTheUpgradeCardThenTheSubscribersMessage() {
        // Twenty-five starts today, all for another quizId, are enough to reach the server's daily
        // limit.
        for (int i = 0; i < 25; i++) {
            insert("quiz_starts", "{userId:'1',quizId:'9',startedAt:0,date:'" + java.time.LocalDate.now() + "'}");
        }
        try (ActivityController<TestActivity> controller = openQuiz("quiz-fractions")) {
            assertEquals("Maximum Test limit reached for the day!", ((TextView) controller.get().findViewById(R.id.tvLimit)).getText().toString());
        }
        // A subscription ending 86_400_000 ms (one day) from now makes the user a subscriber.
        insert("subscriptions", "{userId:'1',endMillis:" + (System.currentTimeMillis() + 86_400_000L) + "}");
        try (ActivityController<TestActivity> controller = openQuiz("quiz-fractions")) {
            // Subscribers do not get the upgrade card; the placeholder instead reports the 25
            // tests and asks them to come back tomorrow.
            assertEquals(View.GONE, controller.get().findViewById(R.id.llLimit).getVisibility());
            assertEquals("You have attempted 25 tests today. Come back tomorrow!",
                    ((TextView) controller.get().findViewById(R.id.tvPlaceholder)).getText().toString());
        }
    }

    @Test
    public void tryAgainAfterNoInternetThenResetThenHome() {
        // With the server down, the practise screen opens on the no-internet panel.
        server.stop();
        try (ActivityController<TestActivity> controller = open(new Intent(app, TestActivity.class)
                .putExtra("quizGuid", "quiz-fractions").putExtra("courseId", "1").putExtra("secondAttempt", true))) {
            TestActivity activity = controller.get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.llNoInternet).getVisibility());
            activity.findViewById(R.id.tvTryAgain).performClick(); // still offline
            // Try again while still offline must end the load (the wheel hides), and ten more idle
            // seconds must leave no loading dialog behind.
            TestServer.waitFor(() -> activity.findViewById(R.id.progress_wheel).getVisibility() == View.GONE);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
            assertFalse(com.valmerix.loading.LoadingDialogHelper.isShowing()); // no loading text left over the failure
            server = TestServer.start();
            activity.findViewById(R.id.tvTryAgain).performClick();
            ViewPager pager = activity.findViewById(R.id.viewPager);
            TestServer.waitFor(() -> pager.getAdapter() != null);
            // The first adapter is kept so the reset can be detected as a new adapter, with the
            // same two sections.
            androidx.viewpager.widget.PagerAdapter first = pager.getAdapter();
            activity.findViewById(R.id.tvResetTest).performClick();
            TestServer.waitFor(() -> pager.getAdapter() != first);
            assertEquals(2, ((com.google.android.material.tabs.TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
            activity.findViewById(R.id.ivGoToLearnTab).performClick();
            Intent home = shadowOf(activity).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
            // The default of -1 tells an absent extra apart from the expected tab 0.
            assertEquals(0, home.getIntExtra("tab_index", -1));
        }
    }
}
