/*
 * Robolectric tests of the challenge screen against the in-process API server. Rows go into the
 * server's store, the screen opens for quiz 7, and the tests check the ranked friends list,
 * pull-to-refresh and the prompts shown when there are no friends.
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChallengeActivityTest {

    private ApiServer server;

    /**
     * Each test gets a fresh server and a stored session for user 1, whose email is the one the
     * contact rows below refer to.
     */
    @Before
    public void signIn() {
        server = TestServer.start();
        new UserSession(RuntimeEnvironment.getApplication()).setUserData(new Gson().fromJson(
                "{\"userId\":1,\"name\":\"Asha Verma\",\"email\":\"asha@example.com\",\"token\":\"token-asha\"}", UserData.class));
    }

    @Test
    public void friendsFromSavedContactsAreRankedByTheirBestScoreOnTheQuiz() throws Exception {
        // As the expected rows show, only users 20 and 30 count as friends. User 20 matches user
        // 1's contact by email in different letter case, and user 30 lists user 1's email among
        // its contacts; user 40 has no link.
        row("users", "{\"userId\":20,\"name\":\"Ravi Kumar\",\"email\":\"ravi@example.com\"}");
        row("users", "{\"userId\":30,\"name\":\"Meera Nair\",\"email\":\"meera@example.com\"}");
        row("users", "{\"userId\":40,\"name\":\"Stranger\",\"email\":\"stranger@example.com\"}");
        row("contacts", "{\"userId\":1,\"name\":\"Ravi\",\"email\":\"RAVI@example.com\",\"phone\":\"\"}");
        row("contacts", "{\"userId\":30,\"name\":\"Asha\",\"email\":\"asha@example.com\",\"phone\":\"\"}");
        // The ranking uses each friend's best score on quiz 7. User 30's scores of 4 and 9 give 9,
        // and user 20's score of 20 on quiz 8 is ignored, so user 30 ranks first and user 20
        // second with 6.5.
        row("quiz_attempts", "{\"userId\":20,\"quizId\":\"7\",\"score\":6.5}");
        row("quiz_attempts", "{\"userId\":30,\"quizId\":\"7\",\"score\":4}");
        row("quiz_attempts", "{\"userId\":30,\"quizId\":\"7\",\"score\":9}");
        row("quiz_attempts", "{\"userId\":20,\"quizId\":\"8\",\"score\":20}");
        row("quiz_attempts", "{\"userId\":40,\"quizId\":\"7\",\"score\":10}");
        try (ActivityController<ChallengeActivity> controller = open()) {
            ListView list = controller.get().findViewById(R.id.lvPeople);
            // The results arrive asynchronously, so the looper is pumped until both rows are in
            // the adapter.
            TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
            assertEquals("1 Meera Nair 9", text(list.getAdapter().getView(0, null, list)));
            assertEquals("2 Ravi Kumar 6.5", text(list.getAdapter().getView(1, null, list)));
            // With friends listed, the view flipper holding the prompts stays hidden.
            assertEquals(View.GONE, controller.get().findViewById(R.id.viewFlipper).getVisibility());

            // a pull to refresh lists a friend added since
            row("contacts", "{\"userId\":40,\"name\":\"Asha\",\"email\":\"asha@example.com\",\"phone\":\"\"}");
            // SwipeRefreshLayout has no getter for its listener, so the private field is read to
            // trigger a refresh as a pull would; the test fails here if the library renames that
            // field.
            java.lang.reflect.Field refresh = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            refresh.setAccessible(true);
            androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener listener =
                    (androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) refresh.get(controller.get()
                    .findViewById(R.id.mSwipeRefreshLayout));
            listener.onRefresh();
            TestServer.waitFor(() -> list.getAdapter().getCount() == 3);
            // The new contact row links user 40, and its 10 on quiz 7 beats 9, so it ranks first
            // among three.
            assertEquals("1 Stranger 10", text(list.getAdapter().getView(0, null, list)));

            // and one that finds no friends any more shows the prompts over an emptied list
            synchronized (server.store) {
                // Cleared while holding the same lock that row() takes for its inserts.
                server.store.table("contacts").asList().clear();
            }
            listener.onRefresh();
            View flipper = controller.get().findViewById(R.id.viewFlipper);
            TestServer.waitFor(() -> flipper.getVisibility() == View.VISIBLE);
            // The adapter must be emptied too, not keep the rows from the previous refresh.
            assertEquals(0, list.getAdapter().getCount());
        }
    }

    @Test
    public void noFriendsShowsThePromptOfTheFirstAccountNotConnected() {
        // commit() writes synchronously, so the flag is stored before the screen reads it during
        // setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("facebook_connected", true).commit();
        try (ActivityController<ChallengeActivity> controller = open()) {
            ViewFlipper flipper = controller.get().findViewById(R.id.viewFlipper);
            TestServer.waitFor(() -> flipper.getVisibility() == View.VISIBLE);
            // Child 1 is the prompt expected once the first account is marked connected.
            assertEquals(1, flipper.getDisplayedChild());
            controller.get().findViewById(R.id.tvInviteGoogle).performClick();
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(FriendsActivity2.class.getName(), next.getComponent().getClassName());
        }
    }

    /**
     * setup() runs create, start and resume, so the first friends request is already under way
     * when this returns.
     */
    private static ActivityController<ChallengeActivity> open() {
        return Robolectric.buildActivity(ChallengeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChallengeActivity.class).putExtra("quizId", "7")).setup();
    }

    /**
     * Inserts while holding the store's lock, so the write does not overlap the server's handling
     * of a request.
     */
    private void row(String table, String json) {
        synchronized (server.store) {
            server.store.insert(table, JsonParser.parseString(json).getAsJsonObject());
        }
    }

    /**
     * Joins a row's rank, name and score with single spaces, the form the assertions compare
     * against.
     */
    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.tvRank)).getText() + " " + ((TextView) row.findViewById(R.id.tvName)).getText()
                + " " + ((TextView) row.findViewById(R.id.tvScore)).getText();
    }
}
