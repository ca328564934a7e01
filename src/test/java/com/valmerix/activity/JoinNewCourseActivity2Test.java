/*
 * Drives the category enrolment screen against a test server, checking two things: that a failed
 * enrolment is retried once on its own and again when the retry dialog is confirmed, and that a
 * successful proceed enrols every course of the category, cancels the fallback alarm and opens
 * Home with the chosen category. Each test starts the server and then calls open. The second test
 * also broadcasts the saved fallback intent by hand to check what that receiver does by itself.
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.valmerix.TestServer;
import com.valmerix.class6.R;
import com.valmerix.datamodels.UserData;
import com.valmerix.server.ApiServer;
import com.valmerix.service.AutoEnrollReceiver;
import com.valmerix.service.MyNotificationPublisher;
import com.valmerix.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class JoinNewCourseActivity2Test {

    /**
     * Stores a session for user 1 before building the screen for category 20; setup() runs create,
     * start and resume, so whatever the screen does on launch, such as scheduling its fallback
     * alarm, has happened on return.
     */
    private static JoinNewCourseActivity2 open() {
        Context context = RuntimeEnvironment.getApplication();
        new UserSession(context).setUserData(new Gson().fromJson("{\"userId\":1,\"token\":\"token-asha\"}", UserData.class));
        Intent intent = new Intent(context, JoinNewCourseActivity2.class).putExtra("catId", "20")
                .putExtra("catName", "Class 6").putExtra("mainCatName", "Class 1 - Class 12");
        return Robolectric.buildActivity(JoinNewCourseActivity2.class, intent).setup().get();
    }

    @Test
    public void failedEnrolmentRetriesOnceThenOffersRetry() {
        ApiServer server = TestServer.start();
        // A one-element array lets the lambda count calls, since a captured local must be
        // effectively final.
        int[] calls = {0};
        server.register("Enroll_CategoryCourses", p -> {
            calls[0]++;
            throw new ApiServer.ApiException(500, "Server busy");
        });
        JoinNewCourseActivity2 activity = open();
        activity.findViewById(R.id.cvProceed).performClick();
        TestServer.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        // Two calls for one click: the first failure is retried once automatically before the
        // dialog appears.
        assertEquals(2, calls[0]);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog starts another round of one call plus one automatic retry, taking
        // the count from 2 to 4.
        TestServer.waitFor(() -> calls[0] == 4);
    }

    @Test
    public void proceedEnrolsTheCategoryAndTheFallbackAlarmDoesToo() {
        ApiServer server = TestServer.start();
        Context context = RuntimeEnvironment.getApplication();
        JoinNewCourseActivity2 activity = open();
        // home's locally kept enrolled courses, which the enrolment makes stale
        com.valmerix.util.AppUtils.saveString(context, "enrolled_courses", "[]");
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The launch alarm's saved intent is kept so it can be broadcast by hand later.
        Intent fallback = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AutoEnrollReceiver.class.getName(), fallback.getComponent().getClassName());

        activity.findViewById(R.id.cvProceed).performClick();
        TestServer.waitFor(() -> {
            // The looper clock advances on each poll so that delayed posts on the main thread get
            // to run while waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return activity.isFinishing();
        });
        // Enrolment covers the whole category: one enrolment per course stored under category 20.
        assertEquals(server.store.where("courses", "categoryId", "20").size(), server.store.where("enrolments", "userId", "1").size());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The default of true makes a missing extra fail this check.
        assertFalse(home.getBooleanExtra("showInfinityPopup", true));
        assertEquals("", com.valmerix.util.AppUtils.getString(context, "enrolled_courses"));
        // The enrolled category is the user's: home is titled with it.
        com.valmerix.host.FirebaseHost.start(context);
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class, "com.valmerix.class6.FacebookInitProvider");
        HomeActivity homeScreen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        assertEquals("Class 6", ((android.widget.TextView) homeScreen.findViewById(R.id.tvTitle)).getText().toString());

        // The fallback alarm, had it fired, enrols the user in the category by itself, makes it the
        // user's and drops the "select a category" reminder.
        fallback.putExtra("catId", "21").putExtra("catName", "Class 7");
        // Request code 687 with FLAG_UPDATE_CURRENT names a specific reminder PendingIntent; it is
        // scheduled here so the final check shows the fallback broadcast removes it.
        PendingIntent reminder = PendingIntent.getBroadcast(context, 687, new Intent(context, MyNotificationPublisher.class), PendingIntent.FLAG_UPDATE_CURRENT);
        alarms.set(AlarmManager.RTC, System.currentTimeMillis() + 60000L, reminder);
        // The fallback intent, re-pointed to category 21, is delivered directly instead of waiting
        // for the alarm.
        context.sendBroadcast(fallback);
        TestServer.waitFor(() -> !server.store.where("enrolments", "courseId", "503").isEmpty());
        // The receiver's work is polled for, with "0" as the default when the key is absent.
        TestServer.waitFor(() -> "21".equals(PreferenceManager.getDefaultSharedPreferences(context).getString("catId", "0")));
        assertEquals("Class 7", PreferenceManager.getDefaultSharedPreferences(context).getString("catName", "0"));
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
}
