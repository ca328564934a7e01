package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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

    private ApiServer server;
    private Application app;

    @Before
    public void signIn() {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        new UserSession(app).setUserData(new Gson().fromJson(
                "{\"userId\":1,\"name\":\"Asha Verma\",\"email\":\"asha@example.com\",\"token\":\"token-asha\"}", UserData.class));
    }

    private ActivityController<TestActivity> open(Intent intent) {
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class, intent).setup();
        ViewPager pager = controller.get().findViewById(R.id.viewPager);
        TestServer.waitFor(() -> pager.getAdapter() != null
                || controller.get().findViewById(R.id.llLimit).getVisibility() == View.VISIBLE
                || ((TextView) controller.get().findViewById(R.id.tvRetry)).getVisibility() == View.VISIBLE);
        return controller;
    }

    private ActivityController<TestActivity> openQuiz(String guid) {
        return open(new Intent(app, TestActivity.class).putExtra("quizGuid", guid).putExtra("courseId", "1"));
    }

    /** The page of the pager that shows question number (1-based). */
    private static View page(TestActivity activity, int number) {
        ViewGroup pager = activity.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (((TextView) child.findViewById(R.id.tvQuestion)).getText().toString().startsWith(number + ".")) {
                return child;
            }
        }
        throw new AssertionError("no page " + number);
    }

    private static void choose(TestActivity activity, int number, int option) {
        ((RadioGroup) page(activity, number).findViewById(R.id.rgOptions)).getChildAt(option).performClick();
    }

    private JsonObject answerOf(int questionId) {
        return server.store.first("quiz_answers", "questionId", String.valueOf(questionId));
    }

    /** The question dialog shown last (the loading dialog aside). */
    private static AlertDialog latestDialog() {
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
            assertEquals(1, activity.countAttempted());
            // the server sends no answer key before the quiz is ended
            assertEquals(null, server.store.first("quiz_attempts", "userId", "1"));
            assertEquals(1, app.getSharedPreferences("user_level", Context.MODE_PRIVATE).getInt("test", 0));
        }
    }

    @Test
    public void answersAreSavedOnMovingOnAndNoneAsN() {
        try (ActivityController<TestActivity> controller = openQuiz("quiz-fractions")) {
            TestActivity activity = controller.get();
            choose(activity, 1, 1);
            activity.findViewById(R.id.ivNext).performClick();
            TestServer.waitFor(() -> answerOf(101) != null);
            assertEquals("B", answerOf(101).get("selectedValue").getAsString());
            activity.findViewById(R.id.ivNext).performClick();
            TestServer.waitFor(() -> answerOf(102) != null);
            assertEquals("N", answerOf(102).get("selectedValue").getAsString());
            assertEquals("1/3", ((TextView) activity.findViewById(R.id.tvAttemptedCount)).getText().toString());
        }
    }

    @Test
    public void submitEndsTheQuizScoresItAndOpensTheResult() {
        AtomicInteger broadcasts = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.incrementAndGet();
            }
        }, new IntentFilter("test_attempted"));
        try (ActivityController<TestActivity> controller = openQuiz("quiz-fractions")) {
            TestActivity activity = controller.get();
            choose(activity, 1, 0);
            activity.findViewById(R.id.ivSubmit).performClick();
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestServer.waitFor(() -> server.store.first("quiz_attempts", "userId", "1") != null);
            TestServer.waitFor(activity::isFinishing);
            assertEquals(4.0, server.store.first("quiz_attempts", "userId", "1").get("score").getAsDouble(), 0.001);
            Intent result = shadowOf(activity).getNextStartedActivity();
            assertEquals(TestResultActivity.class.getName(), result.getComponent().getClassName());
            assertEquals("Fractions Quiz", result.getStringExtra("quizName"));
            assertEquals("1", result.getStringExtra("quizId"));
            assertEquals(1, broadcasts.get());
        }
    }

    @Test
    public void failedAnswerSaveAsksThenRetries() {
        try (ActivityController<TestActivity> controller = openQuiz("quiz-fractions")) {
            TestActivity activity = controller.get();
            server.stop();
            choose(activity, 1, 2);
            activity.findViewById(R.id.ivNext).performClick();
            TestServer.waitFor(() -> latestDialog() != null && latestDialog().isShowing());
            server = TestServer.start();
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestServer.waitFor(() -> answerOf(101) != null);
            assertEquals("C", answerOf(101).get("selectedValue").getAsString());
        }
    }

    @Test
    public void failedEndRetriesOnceSilentlyThenAsksAndRetryEnds() {
        try (ActivityController<TestActivity> controller = openQuiz("quiz-fractions")) {
            TestActivity activity = controller.get();
            server.stop();
            activity.findViewById(R.id.ivSubmit).performClick();
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestServer.waitFor(() -> latestDialog().isShowing() && activity.maxSwipeHints == 1);
            AlertDialog error = latestDialog();
            assertEquals("Error", ((TextView) error.findViewById(R.id.alertTitle)).getText().toString());
            // Retry fails again: one silent retry, then the question comes back (no endless loop)
            error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestServer.waitFor(() -> latestDialog() != error && latestDialog().isShowing());
            assertFalse(activity.isFinishing());
            server = TestServer.start();
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestServer.waitFor(activity::isFinishing);
            assertTrue(server.store.first("quiz_attempts", "userId", "1") != null);
        }
    }

    @Test
    public void nonSubscriberPastTheDailyLimitGetsTheUpsellNotTheTest() {
        app.getSharedPreferences("user_level", Context.MODE_PRIVATE).edit().putInt("test", 5).commit();
        app.getSharedPreferences("test_attempt_pref", Context.MODE_PRIVATE).edit().putInt("test_attempted", 5).commit();
        try (ActivityController<TestActivity> controller = openQuiz("quiz-fractions")) {
            TestActivity activity = controller.get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.llLimit).getVisibility());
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
            dialog.findViewById(R.id.submitButton).performClick();
            assertEquals("Please give some explanation", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
            ((TextView) dialog.findViewById(R.id.messageInput)).setText("Option A is also 2/4");
            dialog.findViewById(R.id.submitButton).performClick();
            TestServer.waitFor(() -> server.store.first("quiz_reports", "questionId", "101") != null);
            assertEquals("Option A is also 2/4", server.store.first("quiz_reports", "questionId", "101").get("message").getAsString());
        }
    }
}
