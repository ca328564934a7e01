/*
 * Robolectric tests that start the app's screens against an in-process test server and check what
 * the home screen shows, stores and opens. Before each test, a session for user 1 is saved, so
 * every screen starts signed in. Each test seeds the server's store or the shared preferences
 * first, because the screen reads them while it starts. It then opens HomeActivity through open()
 * and acts on its views. Work posted to the main thread is run with idle() or idleFor(). Results
 * that arrive from server calls are awaited with TestServer.waitFor until the expected state
 * appears.
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valmerix.TestServer;
import com.valmerix.class6.R;
import com.valmerix.datamodels.UserData;
import com.valmerix.host.FirebaseHost;
import com.valmerix.leaderboardgroupchat.LeaderBoardGroupActivity;
import com.valmerix.server.ApiServer;
import com.valmerix.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs on the Robolectric runner, so activities, preferences, content providers, alarms and
 * notifications are simulated in the JVM, and each test begins with fresh application state.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The test server of this run; tests insert rows into its store, read what the screen wrote
     * back, count answered calls in its answered map, or stop it to make every call fail.
     */
    private ApiServer server;
    /**
     * The Robolectric application, used for preferences, the content resolver and system services
     * that outlive any single activity instance.
     */
    private Context app;

    /**
     * Runs before every test, so every screen opened afterwards sees the server running, Firebase
     * started and a signed-in user.
     */
    @Before
    public void signIn() {
        // Started first so that any call made while the providers and screens start up already has
        // a server to reach.
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // Firebase is started on this application by hand, since the test runner does not run the
        // usual app start-up for it.
        FirebaseHost.start(app);
        // The Facebook SDK's init provider from the manifest (the system creates it before the app starts).
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class, "com.valmerix.class6.FacebookInitProvider");
        // Saves user 1 with a token and level 1; the level-up test counts its jump from this level
        // 1, and the server rows keyed by userId 1 belong to this user.
        new UserSession(app).setUserData(new Gson().fromJson(
                "{\"userId\":1,\"token\":\"token-asha\",\"name\":\"Asha Verma\",\"email\":\"asha@example.com\",\"level\":1}", UserData.class));
    }

    /**
     * setup() takes the activity through create, start, post-create, resume and visible, so views
     * are laid out and start-up calls are issued before the controller is returned.
     */
    private ActivityController<HomeActivity> open(Intent intent) {
        return Robolectric.buildActivity(HomeActivity.class, intent).setup();
    }

    /**
     * Parses a JSON literal into the row object that the store's insert expects; a string that is
     * not a JSON object fails here, before the test begins.
     */
    private static JsonObject row(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /**
     * Runs every task already queued on the paused main looper, such as page-change callbacks,
     * dialog clicks and posted results, so the assertions that follow see their effects.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With a saved session, the splash screen sends the user straight on to the home screen and
     * counts this as the first launch.
     */
    @Test
    public void launcherOpensHomeForSignedInUser() {
        try (ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup()) {
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
            // The launch counter lives in the apprater preferences; it starts at 0, and one splash
            // start makes it 1, which is the same counter that launches() sets for the other
            // tests.
            assertEquals(1, app.getSharedPreferences("apprater", Context.MODE_PRIVATE).getLong("launch_count", 0));
        }
    }

    @Test
    public void tabsSwitchPagesAndBadgeCountsOwnUnread() {
        try (ActivityController<HomeActivity> controller = open(new Intent())) {
            HomeActivity activity = controller.get();
            TabLayout tabs = activity.findViewById(R.id.tabs);
            ViewPager pager = activity.findViewById(R.id.pager);
            TextView title = activity.findViewById(R.id.tvTitle);
            assertEquals(3, tabs.getTabCount());
            assertEquals("Learn", title.getText().toString());
            tabs.getTabAt(1).select();
            // The tab selection reaches the pager and the title through posted callbacks, so the
            // looper must run before the page index is read.
            idle();
            assertEquals(1, pager.getCurrentItem());
            assertEquals("Discuss", title.getText().toString());
            TextView discuss = tabs.getTabAt(1).getCustomView().findViewById(R.id.tab);
            // A selected tab's custom text view is expected to take the darkest_blue_new_white
            // colour; the colour is resolved through ContextCompat so the check follows the
            // current theme.
            assertEquals(ContextCompat.getColor(activity, R.color.darkest_blue_new_white), discuss.getCurrentTextColor());
            tabs.getTabAt(2).select();
            idle();
            assertEquals(2, pager.getCurrentItem());

            // Two of Asha's three notifications are unread (another user's unread one is not hers).
            TextView badge = activity.findViewById(R.id.tvNotificationCount);
            // The notification count arrives from a server call, so the badge is polled until it
            // becomes visible rather than read right after start.
            TestServer.waitFor(() -> badge.getVisibility() == View.VISIBLE);
            assertEquals("2", badge.getText().toString());
        }
    }

    /** J6 (the install referrer) applies an invite code once; J5's entry is the main app's (this build offers the switch). */
    @Test
    public void inviteCodeAppliesOnceAndEntryOffersMainApp() {
        // User 2 is the owner of the referral code, and the success dialog is expected to show
        // this user's name.
        server.store.insert("users", row("{\"userId\":2,\"name\":\"Ravi Kumar\",\"token\":\"token-ravi\"}"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The code is stored in lower case, yet the server row is found under RAVI2 below, so the
        // test expects the code to be upper-cased before it is recorded.
        prefs.edit().putString("install_referrer", "ravi2").apply();
        try (ActivityController<HomeActivity> controller = open(new Intent())) {
            HomeActivity activity = controller.get();
            // The referral is applied by a server call after start; waiting on the
            // referral_applied flag makes sure that call's answer has been handled.
            TestServer.waitFor(() -> prefs.getBoolean("referral_applied", false));
            assertEquals(View.GONE, activity.findViewById(R.id.tvApplyCoupon).getVisibility());
            // Records that user 1 used code RAVI2; a single row, checked again below, is what
            // makes the code count only once.
            assertEquals("1", server.store.first("invite_codes", "couponCode", "RAVI2").get("userId").getAsString());
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Ravi Kumar"));
        }
        // Clearing the flag makes the second start try the same code again, which shows that the
        // server, not the local flag, stops a second use.
        prefs.edit().putBoolean("referral_applied", false).apply();
        try (ActivityController<HomeActivity> controller = open(new Intent())) {
            HomeActivity activity = controller.get();
            // The counter covers both starts, so 2 means the second attempt has been answered.
            // idle() then lets the screen handle that answer before the checks run.
            TestServer.waitFor(() -> server.answered.getOrDefault("ApplyUserSpecificCouponCode", 0) == 2);
            idle();
            // The refused second attempt leaves the flag false and the apply-coupon entry in
            // place, and the invite_codes table still holds only the first row.
            assertFalse(prefs.getBoolean("referral_applied", false));
            assertEquals(1, server.store.table("invite_codes").size());
            activity.findViewById(R.id.tvApplyCoupon).performClick();
            idle();
            androidx.appcompat.app.AlertDialog prompt = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            // In this build the coupon entry does not take a code; it opens a prompt whose message
            // points the user to the main app.
            assertTrue(((TextView) prompt.findViewById(android.R.id.message)).getText().toString().contains("main StudyHub app"));
        }
    }

    @Test
    public void logoutSignsOutAndWipesSession() {
        try (ActivityController<HomeActivity> controller = open(new Intent())) {
            HomeActivity activity = controller.get();
            // the level answer that the screen asked for on start is saved before the logout, not after it
            TestServer.waitFor(() -> activity.getSharedPreferences("user_level", Context.MODE_PRIVATE).contains("user_level"));
            // A row is seeded in the infinity data table so that the later query can show that
            // logout emptied the table.
            android.content.ContentValues cached = new android.content.ContentValues();
            cached.put("list_name", "infinity_data");
            android.net.Uri infinity = com.valmerix.sqlite.InfinityDataContract.InfinityDataTable.CONTENT_URI;
            app.getContentResolver().insert(infinity, cached);
            activity.findViewById(R.id.tvLogout).performClick();
            androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            // Pressing the dialog's positive button confirms the logout; the local clean-up then
            // runs once the looper is idled.
            confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertNull(new UserSession(app).getUserData());
            assertFalse(activity.getSharedPreferences("user_level", Context.MODE_PRIVATE).contains("user_level"));
            try (android.database.Cursor cursor = app.getContentResolver().query(infinity, null, null, null, null)) {
                assertEquals(0, cursor.getCount());
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
            // The splash screen receives logout=true, which tells it that this start follows a
            // sign-out.
            assertTrue(next.getBooleanExtra("logout", false));
            assertTrue(activity.isFinishing());
            // The server side of the sign-out completes asynchronously and after the local wipe,
            // so it is awaited last, until user 1's server row has no token.
            TestServer.waitFor(() -> !server.store.first("users", "userId", "1").has("token"));
        }
    }

    /** One Tap's saved password at the guest screen: the session it gives, and the home screen it opens. */
    private Intent signInWithPassword() throws Exception {
        // The guest screen is driven through its activity result as if One Tap had returned a
        // saved password. GuestHouseActivityTest.oneTap builds that result.
        try (ActivityController<GuestHouseActivity> controller = Robolectric.buildActivity(GuestHouseActivity.class).setup()) {
            GuestHouseActivity guest = controller.get();
            // 3338 is passed as the request code under which the guest screen handles the One Tap
            // result; the email and password are those the test server accepts for user 1.
            guest.onActivityResult(3338, android.app.Activity.RESULT_OK, GuestHouseActivityTest.oneTap("asha@example.com", "secret123", null));
            // Signing in calls the server, and the guest screen finishes only when the session is
            // saved, so its finishing marks the end of the sign-in.
            TestServer.waitFor(guest::isFinishing);
            return shadowOf(guest).getNextStartedActivity();
        }
    }

    @Test
    public void passwordSignInAfterLogoutGetsAFreshToken() throws Exception {
        try (ActivityController<HomeActivity> controller = open(new Intent())) {
            controller.get().findViewById(R.id.tvLogout).performClick();
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // Waits until the server has dropped the old token, so the sign-in below cannot reuse
            // it.
            TestServer.waitFor(() -> !server.store.first("users", "userId", "1").has("token"));
        }
        Intent home = signInWithPassword();
        assertFalse(new UserSession(app).getToken().isEmpty());
        try (ActivityController<HomeActivity> controller = open(home)) {
            TextView badge = controller.get().findViewById(R.id.tvNotificationCount);
            TestServer.waitFor(() -> badge.getVisibility() == View.VISIBLE);
            // A badge of 2 is the same count seen with the seeded token, which shows that the
            // server accepted the new token.
            assertEquals("2", badge.getText().toString());
        }
    }

    @Test
    public void memberSignsInAsMember() throws Exception {
        // A subscription for user 1 that ends 30 days from now (30 × 86,400,000 ms); userId is
        // given as a string here, unlike in the other seeded rows.
        server.store.insert("subscriptions", row("{\"userId\":\"1\",\"endMillis\":" + (System.currentTimeMillis() + 30 * 86_400_000L) + "}"));
        try (ActivityController<HomeActivity> controller = open(signInWithPassword())) {
            HomeActivity activity = controller.get();
            // A subscription found during sign-in shows the member label in the drawer and hides
            // the check-pricing entry.
            assertEquals(activity.getString(R.string.infinity_member), ((TextView) activity.findViewById(R.id.tvEditProfile)).getText().toString());
            assertEquals(View.GONE, activity.findViewById(R.id.rlCheckPricing).getVisibility());
        }
    }

    @Test
    public void classInviteJoinsGroupAndOpensIt() {
        // An intent carrying a token extra is treated as a class invite; the server resolves
        // invite-6a to class 31, named Class 6 A.
        try (ActivityController<HomeActivity> controller = open(new Intent().putExtra("token", "invite-6a"))) {
            HomeActivity activity = controller.get();
            // The invite dialog's content depends on a server answer, so the test waits until the
            // latest dialog has an action button.
            TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.actionButton) != null);
            Dialog invite = ShadowDialog.getLatestDialog();
            // While the invite is handled, the pager is expected to switch to page 1, the Discuss
            // page.
            assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
            assertEquals(activity.getString(R.string.join_group), ((TextView) invite.findViewById(R.id.titleText)).getText().toString());
            invite.findViewById(R.id.actionButton).performClick();
            // Joining is a server call, and the dialog is then expected to change to one with an
            // open-group button. The membership row is checked only after that.
            TestServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.openGroupButton) != null);
            assertEquals("1", server.store.first("class_members", "classId", "31").get("userId").getAsString());
            Dialog joined = ShadowDialog.getLatestDialog();
            assertEquals("Class 6 A", ((TextView) joined.findViewById(R.id.groupNameText)).getText().toString());
            joined.findViewById(R.id.openGroupButton).performClick();
            // The group screen is started for a result and receives the class id and name from the
            // join answer.
            Intent group = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(LeaderBoardGroupActivity.class.getName(), group.getComponent().getClassName());
            assertEquals("31", group.getStringExtra("classId"));
            assertEquals("Class 6 A", group.getStringExtra("ClassGroupName"));
        }
        // A second invite of a group already joined shows the error variant with the server's reason.
        try (ActivityController<HomeActivity> controller = open(new Intent().putExtra("token", "invite-6a"))) {
            TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.errorIcon) != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.errorIcon).getVisibility() == View.VISIBLE);
            Dialog error = ShadowDialog.getLatestDialog();
            assertTrue(((TextView) error.findViewById(R.id.messageText)).getText().toString().contains("already a member"));
        }
    }

    @Test
    public void levelIsStoredAndLevelUpShown() {
        for (int i = 0; i < 13; i++) { // 12 pages, one of them read twice
            // i % 12 gives content ids 900 to 911, and the thirteenth pass (i = 12) repeats 900,
            // so there are 13 read rows but only 12 distinct pages, and 12 is the count stored
            // under content.
            server.store.insert("content_reads", row("{\"userId\":1,\"conId\":" + (900 + i % 12) + "}"));
        }
        for (int i = 0; i < 3; i++) {
            // Three attempts with 4 correct answers each: 3 tests and 3 × 4 = 12 correct answers.
            server.store.insert("quiz_attempts", row("{\"userId\":1,\"quizId\":\"q" + i + "\",\"correct\":4}"));
        }
        try (ActivityController<HomeActivity> controller = open(new Intent())) {
            SharedPreferences level = app.getSharedPreferences("user_level", Context.MODE_PRIVATE);
            TestServer.waitFor(() -> level.getInt("user_level", -1) != -1);
            // 1 + 12 reads / 10 + 3 tests / 3 + 12 correct / 10
            assertEquals(4, level.getInt("user_level", -1));
            assertEquals(12, level.getInt("content", 0));
            assertEquals(3, level.getInt("test", 0));
            assertEquals(12, level.getInt("correct_answers", 0));
            android.app.AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
            // The session started at level 1, so reaching 4 is a jump of 3 levels.
            assertEquals("You've jumped up by 3 levels.", ((TextView) popup.findViewById(R.id.tvCongrats)).getText().toString());
        }
    }

    @Test
    public void feedbackFromNeedHelpReachesServer() {
        try (ActivityController<HomeActivity> controller = open(new Intent())) {
            HomeActivity activity = controller.get();
            activity.findViewById(R.id.tvNeedHelp).performClick();
            // The need-help dialog's report item opens a second dialog with a text field; its
            // positive button sends the text to the server.
            ShadowDialog.getLatestDialog().findViewById(R.id.reportItem).performClick();
            android.app.AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
            ((TextView) feedback.findViewById(R.id.etUserInput)).setText("The videos do not load");
            feedback.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            TestServer.waitFor(() -> server.store.first("feedback", "message", "The videos do not load") != null);
            // The row stored with the message has rating 1.
            assertEquals("1", server.store.first("feedback", "message", "The videos do not load").get("rating").getAsString());
        }
    }

    /** The calls of a start fail (no server): the home screen still opens, with nothing stored. */
    @Test
    public void failedCallsLeaveHomeUsable() {
        // With the server stopped, the notification-count and user-level calls both fail. The test
        // waits until each call has logged under its tag, which shows both failures were handled.
        server.stop();
        try (ActivityController<HomeActivity> controller = open(new Intent())) {
            HomeActivity activity = controller.get();
            TestServer.waitFor(() -> !org.robolectric.shadows.ShadowLog.getLogsForTag("GetNotificationCount").isEmpty()
                    && !org.robolectric.shadows.ShadowLog.getLogsForTag("UserLevelDetails").isEmpty());
            assertEquals(View.GONE, activity.findViewById(R.id.tvNotificationCount).getVisibility());
            // -1 is the default returned when no level was stored, so this shows the failed call
            // wrote nothing.
            assertEquals(-1, app.getSharedPreferences("user_level", Context.MODE_PRIVATE).getInt("user_level", -1));
            assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        }
    }

    /**
     * Advances the main looper's clock by the given time and runs the tasks that fall due, for
     * timers and delayed hides.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * commit() writes the launch counter before returning, so the activity opened next reads the
     * new value at start.
     */
    private void launches(long count) {
        app.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().putLong("launch_count", count).commit();
    }

    /**
     * Clicks a view, then takes the next started intent and checks its target. Taking the intent
     * consumes it, so each call sees only its own click's intent.
     */
    private static Intent clickOpens(HomeActivity activity, int id, Class<?> screen) {
        activity.findViewById(id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        // Makes Robolectric throw when an activity that the manifest does not declare is started.
        shadowOf((android.app.Application) app).checkActivities(true); // each screen opened is declared
        try (ActivityController<HomeActivity> controller = open(new Intent())) {
            HomeActivity activity = controller.get();
            clickOpens(activity, R.id.tvFaqs, FAQActivity.class);
            clickOpens(activity, R.id.tvSavedList, SavedListActivity.class);
            clickOpens(activity, R.id.tvMarkedForReview, MarkedForReviewActivity.class);
            clickOpens(activity, R.id.tvUnAttemptedTest, UnAttemptedTestActivity.class);
            clickOpens(activity, R.id.tvJoinLeave, LeaveCategoryActivity.class);
            clickOpens(activity, R.id.ivSearch, SearchActivity.class);
            clickOpens(activity, R.id.rlNotification, NotificationActivity.class);
            clickOpens(activity, R.id.tvValmeRixStreak, StreakDetailsActivity.class);
            clickOpens(activity, R.id.ivDiscuss, DiscussActivity.class);
            Intent report = clickOpens(activity, R.id.tvReportProblem, FeedbackActivity.class);
            // The report entry opens the feedback screen with hide=true and its own title.
            assertTrue(report.getBooleanExtra("hide", false));
            assertEquals("Please describe the problem", report.getStringExtra("title"));
            Intent join = clickOpens(activity, R.id.tvJoinNewCourses, JoinNewCourseActivity.class);
            // The join entry asks for all courses with no default selection; true is used as the
            // default so that a missing extra fails the check.
            assertTrue(join.getBooleanExtra("show_all_courses", false));
            assertFalse(join.getBooleanExtra("default_selection", true));

            // No password yet: the entry sets one (request 4432), and its result relabels the entry.
            TextView password = activity.findViewById(R.id.tvChangePassword);
            assertEquals(activity.getString(R.string.set_password), password.getText().toString());
            password.performClick();
            org.robolectric.shadows.ShadowActivity.IntentForResult set = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(SetPasswordActivity.class.getName(), set.intent.getComponent().getClassName());
            // Returning RESULT_OK to the screen is enough to switch the label to change-password.
            shadowOf(activity).receiveResult(set.intent, android.app.Activity.RESULT_OK, null);
            assertEquals(activity.getString(R.string.change_password), password.getText().toString());
        }
    }

    /** J3: an upsell opens the payment screen with its category and source; a failed payment offers a retry once. */
    @Test
    public void upsellsOpenPaymentScreenWithTheirSource() {
        // Sets the category and a failed payment flag before start, so the retry popup is shown
        // and the pricing intent has a category to carry.
        prefs().edit().putString("catId", "20").putString("catName", "Class 6").putBoolean("failed_status", true).commit();
        try (ActivityController<HomeActivity> controller = open(new Intent())) {
            HomeActivity activity = controller.get();
            Intent pricing = clickOpens(activity, R.id.rlCheckPricing, SubscriptionPaymentActivity.class);
            assertEquals("20", pricing.getStringExtra("catId"));
            assertEquals("Class 6", pricing.getStringExtra("catName"));
            // The sidebar upsell has no course, so courseId is sent as "0".
            assertEquals("0", pricing.getStringExtra("courseId"));
            assertEquals("SideBar Check Pricing", pricing.getStringExtra("source"));
            View retry = activity.findViewById(R.id.retryFailure);
            assertEquals(View.VISIBLE, retry.getVisibility());
            Intent again = clickOpens(activity, R.id.retryFailure, SubscriptionPaymentActivity.class);
            assertEquals("Home Screen Failure Popup", again.getStringExtra("source"));
            assertEquals("StudyHub Infinity for Class 6", again.getStringExtra("ad_text"));
            // Retrying once clears failed_status, so the failure popup does not come back.
            assertFalse(prefs().getBoolean("failed_status", true));
        }
    }

    /** J4: the top banner of every 7th launch counts the offer down, and a pause keeps what is left. */
    @Test
    public void topBannerCountsOfferDown() {
        // Launch 7 is expected to show the top banner with its countdown; 3600 is the offer time
        // the countdown starts from.
        launches(7);
        prefs().edit().putString("catName", "Class 6").putLong("infinity_time_long", 3600).commit();
        try (ActivityController<HomeActivity> controller = open(new Intent())) {
            HomeActivity activity = controller.get();
            // The banner and its timer appear after a delay; advancing 1.6 s lets them show.
            idleFor(1600);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.infinity2).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tvTimer2).getVisibility());
            assertEquals("All you need for Class 6 in one place: StudyHub Infinity",
                    ((TextView) activity.findViewById(R.id.tvAdMainText2)).getText().toString());
            // Pausing saves the time left and resuming restarts the count from it. After a further
            // 2 s, about 3.6 s in all have passed, so the text reads 59 minutes and some 50-odd
            // seconds.
            controller.pause().resume();
            idleFor(2000);
            TextView timer = activity.findViewById(R.id.tvTimer2);
            assertEquals(View.VISIBLE, timer.getVisibility());
            assertTrue(timer.getText().toString().startsWith("Offer ends in: 00h 59m 5"));
            controller.pause();
            long left = prefs().getLong("infinity_time_long", 0);
            // Pausing stores the remaining time. After about 3.6 s it lies strictly between 3590
            // and 3600, and a date is saved next to it.
            assertTrue(left < 3600 && left > 3590);
            assertFalse(prefs().getString("infinity_time_date", "").isEmpty());
        }
    }

    /** J11: the first starts show the user's enrolled courses; a course opens and the click is counted. */
    @Test
    public void middleScreenShowsEnrolledCourses() {
        // Two enrolments are seeded with 502 first; the first list item is expected to be course
        // 502.
        server.store.insert("enrolments", row("{\"userId\":1,\"courseId\":\"502\",\"progress\":40}"));
        server.store.insert("enrolments", row("{\"userId\":1,\"courseId\":\"501\",\"progress\":10}"));
        try (ActivityController<HomeActivity> controller = open(new Intent())) {
            HomeActivity activity = controller.get();
            View middle = activity.findViewById(R.id.middle_screen);
            TestServer.waitFor(() -> middle.getVisibility() == View.VISIBLE);
            android.widget.ListView list = activity.findViewById(R.id.lvFavoriteCourses);
            // Both enrolled courses are expected in the list, so the adapter holds 2 items.
            assertEquals(2, list.getAdapter().getCount());
            // The adapter's view for position 0 is built and clicked directly, as no layout pass
            // is needed to click the first course.
            list.getAdapter().getView(0, null, list).performClick();
            Intent course = shadowOf(activity).getNextStartedActivity();
            assertEquals(CourseActivity.class.getName(), course.getComponent().getClassName());
            assertEquals("502", course.getStringExtra("courseId"));
            // The click counter show_favorite_screen1 goes from 0 to 1; learnTipShowsOnStart seeds
            // it at 2.
            assertEquals(1, prefs().getInt("show_favorite_screen1", 0));
            // After a course click the middle screen hides itself after a delay, which 600 ms
            // covers.
            idleFor(600);
            assertEquals(View.GONE, middle.getVisibility());
        }
    }

    /** J14: back with 7 of today's 10 study minutes asks to finish the streak; Quit leaves. */
    @Test
    public void backOffersStreakSheet() {
        // Launch 4 with 420 s (7 minutes) of study today, and a date string in the app's day
        // format, so the streak cache counts as today's.
        launches(4);
        app.getSharedPreferences("pref_streak_cache", Context.MODE_PRIVATE).edit().putLong("streak_duration", 420)
                .putString("streak_date", com.valmerix.constants.DateFormats.dayFormat.format(new java.util.Date())).commit();
        try (ActivityController<HomeActivity> controller = open(new Intent())) {
            HomeActivity activity = controller.get();
            activity.onBackPressed();
            Dialog sheet = ShadowDialog.getLatestDialog();
            // 10 − 7 = 3 minutes left is shown in the sheet.
            assertEquals("3 MINUTES TO GO", ((TextView) sheet.findViewById(R.id.tvTimeRemaining)).getText().toString());
            sheet.findViewById(R.id.tvQuit).performClick();
            // Quit finishes the activity instead of closing only the sheet.
            assertTrue(activity.isFinishing());
        }
    }

    /** J16: the drawer's dark-mode choice is kept, and the screen it recreates is dark with light text. */
    @Test
    public void darkModeOnTurnsHomeDark() {
        try (ActivityController<HomeActivity> controller = open(new Intent())) {
            controller.get().findViewById(R.id.tvDarkMode).performClick();
            // Choosing the yes option stores dark_mode_yes and switches the night mode; idle()
            // lets the recreation that follows run.
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rbYes).performClick();
            idle();
            assertEquals("dark_mode_yes", com.valmerix.util.AppUtils.getDarkMode(app));
            HomeActivity activity = controller.get();
            assertEquals(android.content.res.Configuration.UI_MODE_NIGHT_YES,
                    activity.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK);
            View screen = ((android.view.ViewGroup) activity.findViewById(R.id.mDrawerLayout)).getChildAt(0);
            // The screen is the first child of the drawer layout. Its background luminance below
            // 0.1 means dark, and title luminance above 0.4 means light text.
            assertTrue(android.graphics.Color.luminance(((android.graphics.drawable.ColorDrawable) screen.getBackground()).getColor()) < 0.1f);
            assertTrue(android.graphics.Color.luminance(((TextView) activity.findViewById(R.id.tvTitle)).getCurrentTextColor()) > 0.4f);
        } finally {
            // The default night mode is process-wide, so it is reset even when an assertion fails,
            // to keep later tests in light mode.
            androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    /** J15: the drawer's language choice restarts the app, whose home tabs and drawer then read in Hindi. */
    @Test
    public void hindiChoiceShowsHomeInHindi() {
        Intent splash;
        try (ActivityController<HomeActivity> controller = open(new Intent())) {
            HomeActivity activity = controller.get();
            activity.findViewById(R.id.llChooseLanguage).performClick();
            // Item 1 of the language list is taken as Hindi; the choice is stored, the activity
            // finishes and the splash screen is started to restart the app.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            assertEquals("hi", com.valmerix.util.LocaleUtils.getLanguage(app));
            assertTrue(activity.isFinishing());
            splash = shadowOf(activity).getNextStartedActivity();
        }
        // The saved splash intent is replayed, and the home intent that the splash screen starts
        // is opened, as the restarted app would do.
        try (ActivityController<SplashActivity> started = Robolectric.buildActivity(SplashActivity.class, splash).setup();
             ActivityController<HomeActivity> controller = open(shadowOf(started.get()).getNextStartedActivity())) {
            HomeActivity activity = controller.get();
            TabLayout tabs = activity.findViewById(R.id.tabs);
            // "चर्चा" (Discuss) and "नाइट मोड" (Night mode)
            assertEquals("\u091a\u0930\u094d\u091a\u093e", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tab)).getText().toString());
            assertEquals("\u0928\u093e\u0907\u091f \u092e\u094b\u0921", ((TextView) activity.findViewById(R.id.tvDarkMode)).getText().toString());
        }
    }

    /** J22: membership, password and profile broadcasts of other screens update the home screen once per broadcast. */
    @Test
    public void broadcastsUpdateMembershipPasswordLevelAndProfile() {
        // Broadcasts are sent through the local broadcast manager that the screen registers with.
        try (ActivityController<HomeActivity> controller = open(new Intent())) {
            HomeActivity activity = controller.get();
            androidx.localbroadcastmanager.content.LocalBroadcastManager broadcasts = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity);
            TextView label = activity.findViewById(R.id.tvEditProfile);
            assertEquals(activity.getString(R.string.upgrade), label.getText().toString());
            // sendBroadcastSync delivers on this thread before returning, so the label can be
            // checked right after each broadcast.
            broadcasts.sendBroadcastSync(new Intent("content_purchased"));
            assertEquals(activity.getString(R.string.infinity_member), label.getText().toString());
            assertEquals(View.GONE, activity.findViewById(R.id.rlCheckPricing).getVisibility());
            broadcasts.sendBroadcastSync(new Intent("subscription_expired"));
            assertEquals(activity.getString(R.string.upgrade), label.getText().toString());
            broadcasts.sendBroadcastSync(new Intent("password_set"));
            assertEquals(activity.getString(R.string.change_password), ((TextView) activity.findViewById(R.id.tvChangePassword)).getText().toString());
            broadcasts.sendBroadcastSync(new Intent("profile_updated"));
            // profile_updated is expected to move the pager to page 2.
            assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());

            // A level-up told by another screen shows one popup, however often this screen resumed
            // or was recreated (a rotation).
            SharedPreferences level = app.getSharedPreferences("user_level", Context.MODE_PRIVATE);
            // Waits for the start-up level answer (level 1) to be stored first, so it cannot
            // overwrite the level sent below.
            TestServer.waitFor(() -> level.getInt("user_level", -1) == 1);
            // Two pause/resume cycles and a recreation. Any receiver still registered more than
            // once would show extra popups, and the count below must be 1.
            controller.pause().resume().pause().resume().recreate();
            broadcasts.sendBroadcastSync(new Intent("level_updated").putExtra("level", 2));
            assertEquals(1, level.getInt("level_popup_count", 0));
            assertEquals("Level 2", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvLevel)).getText().toString());
            // controller.get() now returns the recreated activity, which shows the new level; the
            // old instance is kept in activity to check the line below.
            assertEquals("Level 2", ((TextView) controller.get().findViewById(R.id.tvLevel)).getText().toString());
            // The screen that the recreation destroyed no longer hears them.
            assertNotEquals("Level 2", ((TextView) activity.findViewById(R.id.tvLevel)).getText().toString());
        }
    }

    /** J10: back after more than a day, the user is reminded what the next level needs. */
    @Test
    public void returnAfterADayPostsLevelReminder() {
        // Uses the format in which progress_date is stored, in US locale so the AM/PM marker
        // parses.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", java.util.Locale.US);
        // A progress date two days old (2 × 86,400,000 ms) makes the start count as a return after
        // more than a day.
        prefs().edit().putString("progress_date", format.format(new java.util.Date(System.currentTimeMillis() - 2 * 86_400_000L))).commit();
        app.getSharedPreferences("user_level", Context.MODE_PRIVATE).edit().putInt("content", 23).putInt("test", 4).commit();
        try (ActivityController<HomeActivity> controller = open(new Intent())) {
            android.app.Notification notification = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
            assertEquals("Welcome back Asha :)", shadowOf(notification).getContentTitle().toString());
            // 23 reads need 7 more to reach 30, and 4 tests need 2 more to reach 6, matching the
            // level rule of levelIsStoredAndLevelUpShown.
            assertEquals("To increase your level view 7 more docs or videos or attempt 2 more tests.", shadowOf(notification).getContentText().toString());
            assertEquals(LevelActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
            // The first 10 characters are the MM/dd/yyyy date, so the check confirms the stored
            // date moved to today without depending on the time.
            assertEquals(format.format(new java.util.Date()).substring(0, 10), prefs().getString("progress_date", "").substring(0, 10));
        }
    }

    /** J17 and J18: sharing the app; reminders scheduled for the category, invitations on their launches. */
    @Test
    public void shareAndRemindersForCategory() {
        // Launch 11, with a category name, is expected to produce the sharing, reminder and group
        // notifications checked below.
        launches(11);
        prefs().edit().putString("catName", "Class 6").commit();
        try (ActivityController<HomeActivity> controller = open(new Intent())) {
            HomeActivity activity = controller.get();
            activity.findViewById(R.id.tvShareApp).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser wraps a send intent whose text links to this app's package on the store.
            assertTrue(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.valmerix.class6"));

            java.util.List<String> titles = new java.util.ArrayList<>();
            // Each scheduled alarm's PendingIntent is read back for its saved intent, and the
            // titles are collected to check which reminders are set.
            for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((android.app.AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
                Intent fired = shadowOf(alarm.operation).getSavedIntent();
                titles.add(fired.getStringExtra("title"));
                if ("Got 10 minutes?".equals(fired.getStringExtra("title"))) {
                    assertTrue(fired.getStringExtra("text").contains("Class 6"));
                    java.util.Calendar at = java.util.Calendar.getInstance();
                    at.setTimeInMillis(alarm.getTriggerAtMs());
                    // The ten-minute reminder for the category is set for 13:00 local time.
                    assertEquals(13, at.get(java.util.Calendar.HOUR_OF_DAY));
                }
            }
            assertTrue(titles.contains("Got 10 minutes?"));
            assertTrue(titles.contains("Don\u2019t break your learning streak!"));
            // Four group announcements are counted over both titles together, and
            // class_group_notifications_set records that they were scheduled.
            assertEquals(4, java.util.Collections.frequency(titles, "Feature Update: StudyHub Groups") + java.util.Collections.frequency(titles, "StudyHub Groups are here!"));
            assertTrue(prefs().getBoolean("class_group_notifications_set", false));
            // The invitation notification is posted from the main looper, so it is run before the
            // notification list is read.
            idle();
            android.app.Notification invite = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
            assertEquals("Invite 5 Friends & Get INR 250", shadowOf(invite).getContentTitle().toString());
            Intent opens = shadowOf(invite.contentIntent).getSavedIntent();
            assertEquals(HomeActivity.class.getName(), opens.getComponent().getClassName());
            assertTrue(opens.getBooleanExtra("scrollTo", false));
            // The notification reopens the home screen in a cleared task with scrollTo=true.
            assertTrue((opens.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        }
    }

    /** The system tells the screen's network callback that the network is back or lost. */
    private static void network(HomeActivity activity, boolean available) {
        // Calls every network callback the screen registered; null is passed as the Network.
        for (android.net.ConnectivityManager.NetworkCallback callback
                : shadowOf((android.net.ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkCallbacks()) {
            if (available) {
                callback.onAvailable(null);
            } else {
                callback.onLost(null);
            }
        }
        // The callbacks' UI work is posted to the main thread and runs here.
        idle();
    }

    /** J19: losing the network offers the downloads; coming back closes the offer. */
    @Test
    public void offlineDialogOffersDownloads() {
        // Granted on install (a normal permission the manifest asks for).
        shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
        try (ActivityController<HomeActivity> controller = open(new Intent())) {
            HomeActivity activity = controller.get();
            network(activity, false);
            android.app.AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("You're offline!", shadowOf(offline).getTitle().toString());
            network(activity, true);
            // Regaining the network dismisses the offline dialog and shows a toast.
            assertFalse(offline.isShowing());
            assertEquals("Back Online", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            network(activity, false);
            // After a second loss, the new dialog's positive entry opens the offline content
            // screen.
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvPositive).performClick();
            assertEquals(OfflineContentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** J20: with the main app installed, this build offers to switch to it. */
    @Test
    public void installedMainAppIsOffered() {
        android.content.pm.PackageInfo main = new android.content.pm.PackageInfo();
        // Registering a package under the main app's name makes the package manager report the
        // main app as installed when the screen starts.
        main.packageName = "com.valmerix";
        shadowOf(app.getPackageManager()).installPackage(main);
        try (ActivityController<HomeActivity> controller = open(new Intent())) {
            Dialog offer = ShadowDialog.getLatestDialog();
            assertTrue(offer.isShowing());
            offer.findViewById(R.id.cancelButton).performClick();
            // The cancel button dismisses the offer dialog.
            assertFalse(offer.isShowing());
        }
    }

    /** J21: from the 16th launch the subscription data is kept locally when none is. */
    @Test
    public void infinityDataLoadedWhenMissing() {
        // Launch 16 is the start from which the screen is expected to store subscription data when
        // none is kept locally.
        launches(16);
        // The row for infinity_data is addressed by appending the list name to the table URI.
        android.net.Uri row = android.net.Uri.withAppendedPath(com.valmerix.sqlite.InfinityDataContract.InfinityDataTable.CONTENT_URI, "infinity_data");
        try (ActivityController<HomeActivity> controller = open(new Intent())) {
            TestServer.waitFor(() -> {
                // The provider is polled until the stored data column holds the server's
                // subscription data, recognised by its oneYearAmount field.
                try (android.database.Cursor cursor = app.getContentResolver().query(row, new String[]{"data"}, null, null, null)) {
                    return cursor.moveToFirst() && cursor.getString(0).contains("oneYearAmount");
                }
            });
        }
    }

    /** J23: a page's tip shows until its Done is pressed. */
    @Test
    public void pageTipShowsUntilDone() {
        try (ActivityController<HomeActivity> controller = open(new Intent())) {
            HomeActivity activity = controller.get();
            TabLayout tabs = activity.findViewById(R.id.tabs);
            View tip = activity.findViewById(R.id.rlDemoDiscuss);
            tabs.getTabAt(1).select();
            idle();
            assertEquals(View.VISIBLE, tip.getVisibility());
            // Done hides the Discuss tip, and the show_demo flag keeps it hidden on later visits.
            activity.findViewById(R.id.tvDone3).performClick();
            assertEquals(View.GONE, tip.getVisibility());
            tabs.getTabAt(0).select();
            // Leaving the page and coming back does not bring the tip back.
            tabs.getTabAt(1).select();
            idle();
            assertEquals(View.GONE, tip.getVisibility());
            assertTrue(app.getSharedPreferences("show_demo", Context.MODE_PRIVATE).getBoolean("demo_discuss_tab", false));
        }
    }

    /** J23: from the 4th launch, after two course clicks on the middle screen, the Learn page's tip shows at once. */
    @Test
    public void learnTipShowsOnStart() {
        launches(4);
        // Two clicks on middle-screen courses, together with launch 4, make the Learn tip show as
        // soon as the screen starts.
        prefs().edit().putInt("show_favorite_screen1", 2).commit();
        try (ActivityController<HomeActivity> controller = open(new Intent())) {
            assertEquals(View.VISIBLE, controller.get().findViewById(R.id.rlDemoLearn).getVisibility());
        }
    }

    /** Cursors the screen reads for the streak flame and the subscription data, kept to see that it closes them. */
    private static final java.util.List<android.database.Cursor> cursors = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

    /**
     * A streak provider that records every cursor it returns, so the test can check that each one
     * was closed.
     */
    public static class KeptStreaks extends com.valmerix.sqlite.StreakProvider {
        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.Cursor cursor = super.query(uri, projection, selection, args, order);
            cursors.add(cursor);
            return cursor;
        }
    }

    /**
     * Records only the cursors of queries whose projection names list_name, so other reads of this
     * provider are not counted.
     */
    public static class KeptLists extends com.valmerix.sqlite.UserDataProvider {
        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.Cursor cursor = super.query(uri, projection, selection, args, order);
            if (java.util.Arrays.asList(projection).contains("list_name"))
                cursors.add(cursor);
            return cursor;
        }
    }

    /** With no streak of today or yesterday and no subscription data stored, the empty cursors read are closed. */
    @Test
    public void emptyStreakAndSubscriptionCursorsAreClosed() {
        // Registers the recording providers under the app's authorities, in place of the real
        // providers, before the activity starts.
        Robolectric.setupContentProvider(KeptStreaks.class, com.valmerix.sqlite.StreakContract.AUTHORITY);
        Robolectric.setupContentProvider(KeptLists.class, com.valmerix.sqlite.UserDataProvider.AUTHORITY);
        // The list is static and lives across tests, so it is emptied before this test counts.
        cursors.clear();
        launches(16);
        try (ActivityController<HomeActivity> controller = open(new Intent())) {
            // Three cursors are expected for the streak lookups and the subscription data read,
            // and each must be closed by the time start-up has run.
            assertEquals(3, cursors.size());
            for (android.database.Cursor cursor : cursors)
                assertTrue(cursor.isClosed());
        }
    }

    /** J3: the 8th launch shows the full-screen offer, the 6th the bottom one, each closable. */
    @Test
    public void launchBannersOpenOrClose() {
        // Launch 8, with a category name, shows the full-screen offer. Clicking it opens the
        // payment screen and hides the banner.
        launches(8);
        prefs().edit().putString("catName", "Class 6").commit();
        try (ActivityController<HomeActivity> controller = open(new Intent())) {
            HomeActivity activity = controller.get();
            View banner = activity.findViewById(R.id.rlRoot);
            assertEquals(View.VISIBLE, banner.getVisibility());
            Intent pay = clickOpens(activity, R.id.rlInfinityBanner, SubscriptionPaymentActivity.class);
            assertEquals("Home Screen Fullscreen banner", pay.getStringExtra("source"));
            assertEquals(View.GONE, banner.getVisibility());
        }
        // Launch 6 shows the bottom banner instead of the full-screen one. Its hide button closes
        // it.
        launches(6);
        try (ActivityController<HomeActivity> controller = open(new Intent())) {
            HomeActivity activity = controller.get();
            View bottom = activity.findViewById(R.id.infinity3);
            assertEquals(View.VISIBLE, bottom.getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.rlRoot).getVisibility());
            activity.findViewById(R.id.ivHideDialog).performClick();
            assertEquals(View.GONE, bottom.getVisibility());
        }
    }

    /** A new intent (e.g. from a notification) opens the page it names. */
    @Test
    public void newIntentOpensNamedPage() {
        try (ActivityController<HomeActivity> controller = open(new Intent())) {
            // newIntent delivers the extras to the running activity; tab_index selects the page.
            controller.newIntent(new Intent().putExtra("tab_index", 2).putExtra("profile_tab_index", 0));
            assertEquals(2, ((ViewPager) controller.get().findViewById(R.id.pager)).getCurrentItem());
        }
    }
}
