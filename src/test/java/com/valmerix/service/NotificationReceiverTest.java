/*
 * Exercises the app's notification broadcasts under Robolectric. Each test plays the notification
 * system: it stores a payload in shared preferences, broadcasts it with notification id 7 and
 * idles the main looper. It then checks which activities started, their extras, whether the stored
 * payload was blanked, and what click rows reached the local API server. setUp starts that server,
 * signs in a user and marks the process cached, so by default a tap is expected to rebuild the
 * back stack with HomeActivity beneath the target screen.
 */
package com.valmerix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valmerix.TestServer;
import com.valmerix.activity.ContentPageActivity;
import com.valmerix.activity.CourseActivity;
import com.valmerix.activity.HomeActivity;
import com.valmerix.activity.NewProfileActivity;
import com.valmerix.activity.QuestionActivity;
import com.valmerix.activity.TestInstructionsActivity;
import com.valmerix.class6.R;
import com.valmerix.datamodels.UserData;
import com.valmerix.server.ApiServer;
import com.valmerix.util.AppUtils;
import com.valmerix.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        // The session's userId 1 differs from the payload's UserId 3, so the user_id check on the
        // profile tap shows the id comes from the payload.
        UserData asha = new Gson().fromJson("{\"userId\":1,\"token\":\"token-asha\",\"name\":\"Asha Verma\"}", UserData.class);
        new UserSession(app).setUserData(asha);
        // Every test begins with the app counted as cached, the background case in which taps
        // expect a fresh task.
        background(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
    }

    /**
     * Replaces the process list with one entry for this package, so the given importance is the
     * only one the app can find for itself.
     */
    private void background(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** The notification system's part: the broadcast of a tap (or a dismiss) on notification 7. */
    private void broadcast(String action, String type, String guid, String url) {
        // Every payload carries all fields; the link derives from the guid, e.g. guid 5001 gives
        // .../c/5001/d, whose last segment d reappears in guidWithType 5001_d.
        Map<String, String> payload = new HashMap<>();
        payload.put("NotificationTypeValue", type);
        payload.put("ContentGuid", guid);
        payload.put("ContentLink", "https://example.org/c/" + guid + "/d");
        payload.put("UserId", "3");
        payload.put("courseId", "101");
        payload.put("NotificationName", "n" + type);
        payload.put("NotificationTitle", "Title " + type);
        payload.put("url", url);
        String json = new Gson().toJson(payload);
        // Stores the payload under the same key the intent carries, so the tests can see whether
        // it was blanked afterwards.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("notification_string", json).apply();
        app.sendBroadcast(new Intent(action).putExtra("notification_string", json).putExtra("notification_id", 7));
        // Broadcasts are delivered on the main looper; idling runs the receiver before the caller
        // reads started activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent tap(String type, String guid, Class<?> screen) {
        // Drops starts left from earlier taps so the two reads below see only this tap's.
        shadowOf(app).clearNextStartedActivities();
        broadcast("notification_action_content", type, guid, "");
        // The latest start comes first: the screen, then the home screen in a fresh task under it.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        // NEW_TASK is checked as a bit, so other flags may ride along; the home intent must carry
        // exactly NEW_TASK and CLEAR_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        return opened;
    }

    /**
     * Gives null when nothing was stored; the tests expect "", meaning the payload was overwritten
     * rather than removed.
     */
    private String prefPayload() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString("notification_string", null);
    }

    @Test
    public void eachTypeOpensItsScreenAfterReportingClearingAndCancelling() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = new NotificationCompat.Builder(app, AppUtils.NOTIFICATION_CHANNEL_ID).setSmallIcon(R.drawable.ic_valmerix_notification).build();
        // Posts notification 7 first so the tap can be shown to cancel it: afterwards the manager
        // holds nothing under that id.
        manager.notify(7, shown);

        Intent rated = tap("1", "5001", ContentPageActivity.class);
        assertEquals("5001_d", rated.getStringExtra("guidWithType"));
        assertNull(shadowOf(manager).getNotification(7));
        assertEquals("", prefPayload());
        // The click report arrives asynchronously, so the server's notification_clicks table is
        // polled until it holds one row before its title and type are read.
        TestServer.waitFor(() -> server.store.table("notification_clicks").size() == 1);
        JsonObject click = server.store.table("notification_clicks").get(0).getAsJsonObject();
        assertEquals("Title 1", click.get("title").getAsString());
        assertEquals("1", click.get("notificationType").getAsString());
        // The rating notification's page loads by its guid and type.
        try (ActivityController<ContentPageActivity> page = Robolectric.buildActivity(ContentPageActivity.class, rated).setup()) {
            // The page is built from the tap's own intent, so its extras alone must be enough for
            // the page to load its title.
            TestServer.waitFor(() -> "Whole Numbers: notes".equals(((TextView) page.get().findViewById(R.id.tvTitle)).getText().toString()));
        }

        // Type to screen and extra: 4 carries the payload's UserId, 18 the guid as forum_id, 43 no
        // forum_id, 7 and 44 the payload's courseId, 45 the guid parsed as the long conId 5002.
        assertEquals("3", tap("4", "0", NewProfileActivity.class).getStringExtra("user_id"));
        assertEquals("12", tap("18", "12", QuestionActivity.class).getStringExtra("forum_id"));
        assertTrue(!tap("43", "0", QuestionActivity.class).hasExtra("forum_id"));
        assertEquals("101", tap("7", "101", CourseActivity.class).getStringExtra("courseId"));
        Intent test = tap("44", "q-9", TestInstructionsActivity.class);
        // The instructions screen, built from the tap intent, is expected to show the guid as the
        // text of its first content child.
        TextView quiz = (TextView) ((android.view.ViewGroup) Robolectric.buildActivity(TestInstructionsActivity.class, test).setup().get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("q-9", quiz.getText().toString());
        assertEquals("101", test.getStringExtra("courseId"));
        assertEquals(5002L, tap("45", "5002", ContentPageActivity.class).getLongExtra("conId", 0));

        // In the foreground the open task stays: only the screen starts.
        background(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // Type 46 opens a course too; with the process in the foreground no HomeActivity follows,
        // so the second read is null.
        broadcast("notification_action_content", "46", "102", "");
        assertEquals(CourseActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void typeWithoutScreenOpensItsLinkOrNothingWhenNoAppHandlesIt() {
        Uri link = Uri.parse("https://example.org/offers");
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        // Registers an activity that answers https VIEW intents, so type 99, which has no screen
        // of its own, can open its url.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        broadcast("notification_action_content", "99", "0", link.toString());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getData());
        shadowOf(app).clearNextStartedActivities();

        // No registered activity handles this scheme, so nothing starts, yet the payload is still
        // blanked and the click still reported, making two rows with the first broadcast's.
        broadcast("notification_action_content", "0", "0", "myapp://nowhere");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", prefPayload());
        TestServer.waitFor(() -> server.store.table("notification_clicks").size() == 2);

        // A payload without a url opens nothing either.
        broadcast("notification_action_content", "0", "0", null);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void dismissClearsThePayloadOnly() {
        // A dismiss of type 7, which a tap would open as a course, starts nothing and reports no
        // click; it only blanks the stored payload.
        broadcast("notification_action_delete", "7", "101", "");
        assertEquals("", prefPayload());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, server.store.table("notification_clicks").size());
    }
}
