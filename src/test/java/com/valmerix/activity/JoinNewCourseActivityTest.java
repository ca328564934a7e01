/*
 * Exercises the course-joining screen against a test server restarted before every test: sign-up
 * from intent extras, browsing categories, courses and entrance-exam groups, searching and picking
 * courses, joining, the reminder alarm and back navigation. The helpers lay a list out by hand and
 * then climb from a matching text view to its nearest clickable ancestor, so rows are clicked by
 * their visible text, not by position. Tests replace server handlers with ones that throw a 500 to
 * reach the retry paths. They poll for each outcome instead of asserting straight after a click.
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.valmerix.TestServer;
import com.valmerix.class6.R;
import com.valmerix.datamodels.UserData;
import com.valmerix.server.ApiServer;
import com.valmerix.service.MyNotificationPublisher;
import com.valmerix.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class JoinNewCourseActivityTest {

    /**
     * A new server per test from setUp; tests read its store to see what a join wrote and register
     * handlers to override endpoints.
     */
    private ApiServer server;
    private Context context;

    @Before
    public void setUp() {
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Stores a session for user 1; browsing tests call this first, while the sign-up tests pass
     * the new user's details as extras instead.
     */
    private void signInAsha() {
        new UserSession(context).setUserData(new Gson().fromJson(
                "{\"userId\":1,\"token\":\"token-asha\",\"name\":\"Asha Verma\"}", UserData.class));
    }

    /**
     * setup() runs create, start and resume, so the screen's launch work has happened by the time
     * this returns.
     */
    private JoinNewCourseActivity start(Intent intent) {
        return Robolectric.buildActivity(JoinNewCourseActivity.class, intent).setup().get();
    }

    /**
     * Only the email varies, so the caller chooses between a new address and one already in the
     * store.
     */
    private static Intent signUpIntent(String email) {
        return new Intent(RuntimeEnvironment.getApplication(), JoinNewCourseActivity.class)
                .putExtra("first_name", "Ravi").putExtra("last_name", "Das").putExtra("email_address", email)
                .putExtra("password", "pass1234").putExtra("gender", "M");
    }

    /**
     * Polls until the latest dialog is an AlertDialog that is showing; a dismissed one does not
     * count.
     */
    private static AlertDialog waitForDialog() {
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper after the click lets the button's handler, and anything it posts,
        // run before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock going on, until the condition holds. */
    private static void waitWithClock(java.util.function.BooleanSupplier condition) {
        TestServer.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    /** Clicks the row of a list whose text is the given one. */
    private static void clickRow(View list, String text) {
        TestServer.waitFor(() -> {
            // Each poll measures the list at 1080 wide and up to 4000 tall and lays it out, so its
            // rows are bound into child views the search can reach; rows beyond that height stay
            // out of reach.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            return find(list, text) != null;
        });
        View view = find(list, text);
        // The match is usually a text view inside a row, so the loop climbs parents until one has
        // a click listener, which is the row itself; it needs such an ancestor above the match.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first text view whose trimmed text equals the target
     * exactly; for example, "Java " matches "Java", but "Java Basics" does not.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void signUpSavesSessionAndGoesHomeWithTheLink() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A pending link saved before sign-up; the test expects it to be opened and then removed
        // from preferences.
        prefs.edit().putString("clicked_link", "https://example.com/course/501").apply();
        JoinNewCourseActivity activity = start(signUpIntent("ravi@example.com"));
        TestServer.waitFor(activity::isFinishing);

        assertEquals("Ravi Das", new UserSession(context).getUserData().getName());
        // A first account raises the counter from the default 0 to 1.
        assertEquals(1, prefs.getInt("accounts_created", 0));
        assertTrue(prefs.getBoolean("new_account", false));
        assertFalse(prefs.contains("clicked_link"));
        // The link is started before Home, so the queue of started activities yields it first.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/course/501", link.getDataString());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, server.store.where("users", "email", "ravi@example.com").size());
    }

    @Test
    public void signUpOfAKnownEmailOffersSignInAndAnInvalidReplyWarns() {
        // An email already in the store leads to the known-account dialog, whose positive button
        // opens login with the address filled in.
        JoinNewCourseActivity activity = start(signUpIntent("asha@example.com"));
        press(waitForDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("asha@example.com", login.getStringExtra("email"));
        assertTrue(activity.isFinishing());

        // An empty JSON object as the sign-up reply gives the screen nothing usable, and the test
        // expects the credentials error dialog.
        server.register("Signup", p -> new com.google.gson.JsonObject());
        JoinNewCourseActivity second = start(signUpIntent("new@example.com"));
        AlertDialog warning = waitForDialog();
        assertEquals(context.getString(R.string.error_credentials),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        press(warning, DialogInterface.BUTTON_POSITIVE);
        assertTrue(second.isFinishing());
    }

    @Test
    public void browsingALeafCategoryOpensTheCategoryScreen() {
        signInAsha();
        JoinNewCourseActivity activity = start(new Intent(context, JoinNewCourseActivity.class));
        // The exam list becoming visible shows that the categories have loaded.
        TestServer.waitFor(() -> activity.findViewById(R.id.elvEntranceExams2).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.rlPlaceholder).getVisibility());

        activity.findViewById(R.id.llContainer2).performClick();
        // The row reads "6th", yet the intent carries id 20 and the name "Class 6", so the screen
        // maps the short label to the full category.
        clickRow(activity.subCategoriesView, "6th");
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(JoinNewCourseActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("20", next.getStringExtra("catId"));
        assertEquals("Class 6", next.getStringExtra("catName"));
        assertEquals("Class 1 - Class 12", next.getStringExtra("mainCatName"));

        activity.findViewById(R.id.ivSearch).performClick();
        ((EditText) activity.findViewById(R.id.etSearch)).setText("class 7 ");
        clickRow(activity.findViewById(R.id.rvSearchCategories), "Class 7");
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("21", shadowOf(activity).getNextStartedActivity().getStringExtra("catId"));
    }

    @Test
    public void browsingCoursesOpensACourseAndAnEmptyCategoryToasts() {
        signInAsha();
        JoinNewCourseActivity activity = start(new Intent(context, JoinNewCourseActivity.class));
        TestServer.waitFor(() -> activity.findViewById(R.id.rlPlaceholder).getVisibility() == View.GONE);
        activity.findViewById(R.id.llContainer3).performClick();
        clickRow(activity.findViewById(R.id.rvMainCategories), "Programming");
        clickRow(activity.subCategoriesView, "Python");
        // Choosing Python in this mode shows the generic error toast instead of opening anything.
        TestServer.waitFor(() -> context.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));

        clickRow(activity.subCategoriesView, "Java");
        // The course row opens CourseActivity with the course id passed as a string.
        clickRow(activity.findViewById(R.id.rvCategoryCourses), "Java Basics");
        Intent course = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("504", course.getStringExtra("courseId"));
    }

    @Test
    public void homesAllCoursesShowsACategorysCoursesItsEmptyMessageAndRetry() {
        signInAsha();
        // With these flags, choosing a category keeps its courses on this screen under a titled
        // list, as the checks below expect.
        JoinNewCourseActivity activity = start(new Intent(context, JoinNewCourseActivity.class).putExtra("default_selection", false)
                .putExtra("show_all_courses", true).putExtra("show_category_courses", true));
        TestServer.waitFor(() -> activity.findViewById(R.id.rlPlaceholder).getVisibility() == View.GONE);
        activity.findViewById(R.id.llContainer3).performClick();
        clickRow(activity.findViewById(R.id.rvMainCategories), "Programming");
        clickRow(activity.subCategoriesView, "Java");
        clickRow(activity.findViewById(R.id.rvCategoryCourses), "Java Basics");
        // The header takes the sub-category's name, which gives "All Java Courses" for Java.
        assertEquals("All Java Courses", ((TextView) activity.findViewById(R.id.tvWelcomeBack)).getText().toString());
        assertEquals("504", shadowOf(activity).getNextStartedActivity().getStringExtra("courseId"));
        clickRow(activity.subCategoriesView, "Python");
        TextView empty = activity.findViewById(R.id.tvEmptyView);
        // Python has no courses, so the list gives way to a message formatted with the category
        // name.
        TestServer.waitFor(() -> context.getString(R.string.courses_not_added_yet, "Python").equals(empty.getText().toString()));

        int[] calls = {0};
        // Unlike the joins, this request is not retried on its own: the click makes one call and
        // the dialog's retry makes the second, so the count reaches 2.
        server.register("GetCategoriesCoursesList", p -> {
            calls[0]++;
            throw new ApiServer.ApiException(500, "Server busy");
        });
        clickRow(activity.subCategoriesView, "Python");
        press(waitForDialog(), DialogInterface.BUTTON_POSITIVE);
        TestServer.waitFor(() -> calls[0] == 2);
    }

    /** The Others grid's "-1" entry shows the grid again with every other category. */
    @Test
    public void othersGridKeepsItsCategoriesWhenItsOwnEntryIsTapped() {
        signInAsha();
        // Adds a top-level entry with id -1; tapping it must leave the grid holding the other
        // categories, three in all.
        server.store.insert("categories", new Gson().fromJson("{\"id\":-1,\"title\":\"Other Categories\",\"orderBy\":5,\"parentId\":0}", com.google.gson.JsonObject.class));
        JoinNewCourseActivity activity = start(new Intent(context, JoinNewCourseActivity.class));
        TestServer.waitFor(() -> activity.findViewById(R.id.rlPlaceholder).getVisibility() == View.GONE);
        activity.findViewById(R.id.llContainer3).performClick();
        RecyclerView grid = activity.findViewById(R.id.rvMainCategories);
        clickRow(grid, "Other Categories");
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void theUsersCategoryCardChangeExamAndMyCourses() {
        signInAsha();
        // The saved category makes the screen show the user's card for Class 6.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("catId", "20").putString("catName", "Class 6").commit();
        JoinNewCourseActivity activity = start(new Intent(context, JoinNewCourseActivity.class).putExtra("show_category_courses", true));
        TextView card = activity.findViewById(R.id.tvExploreAllCourses);
        assertEquals("View courses of Class 6", card.getText().toString());
        activity.findViewById(R.id.cvExploreAllCourses).performClick();
        Intent courses = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryCourseActivity.class.getName(), courses.getComponent().getClassName());
        assertEquals("20", courses.getStringExtra("catId"));
        TextView change = activity.findViewById(R.id.tvJoinLeave);
        assertEquals(context.getString(R.string.change_your_class), change.getText().toString());
        change.performClick();
        assertEquals(LeaveCategoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btnViewCourses).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        // My courses returns to Home at tab 0 and closes this screen.
        assertEquals(0, home.getIntExtra("tab_index", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void entranceExamGroupsLeadToAChildCategory() {
        signInAsha();
        JoinNewCourseActivity activity = start(new Intent(context, JoinNewCourseActivity.class));
        TestServer.waitFor(() -> activity.findViewById(R.id.elvEntranceExams2).getVisibility() == View.VISIBLE);
        // Expanding the Engineering group fills childCategoriesView, whose row leads to category
        // 101 under the Entrance Exams main category.
        clickRow(activity.findViewById(R.id.elvEntranceExams2), "Engineering");
        clickRow(activity.childCategoriesView, "JEE Advanced");
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("101", next.getStringExtra("catId"));
        assertEquals("Entrance Exams", next.getStringExtra("mainCatName"));
    }

    @Test
    public void searchPickUnpickAndJoinCourses() {
        signInAsha();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("clicked_link", "https://example.com/course/502").commit();
        JoinNewCourseActivity activity = start(new Intent(context, JoinNewCourseActivity.class));
        activity.findViewById(R.id.ivSearch).performClick();
        EditText search = activity.findViewById(R.id.etSearch);
        search.setText("mathematics ");
        TextView join = activity.findViewById(R.id.tvProceed);
        clickRow(activity.findViewById(R.id.rvSearchCourses), "Class 6 Mathematics");
        // Two picks make the button read "Join 2 courses"; at one pick the wording becomes
        // singular.
        clickRow(activity.findViewById(R.id.rvSearchCourses), "Class 7 Mathematics");
        assertEquals("Join 2 courses", join.getText().toString());
        // The picked strip shows titles cut short with an ellipsis, so the row is found by its
        // truncated text; tapping it unpicks that course.
        clickRow(activity.findViewById(R.id.rvEnrolledCourses), "Class 7 Mathe\u2026");
        assertEquals("Join 1 course", join.getText().toString());

        join.performClick();
        // The screen finishes only after a delayed step, so the clock must run while waiting.
        waitWithClock(activity::isFinishing);
        assertEquals(1, server.store.where("enrolments", "courseId", "501").size());
        // The saved link is opened before Home, as in sign-up.
        assertEquals("https://example.com/course/502", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The unpicked course was not joined.
        assertTrue(server.store.where("enrolments", "courseId", "503").isEmpty());
    }

    @Test
    public void joiningPickedCoursesKeepsTheCategoryBrowsedTo() {
        signInAsha();
        JoinNewCourseActivity activity = start(new Intent(context, JoinNewCourseActivity.class));
        TestServer.waitFor(() -> activity.findViewById(R.id.rlPlaceholder).getVisibility() == View.GONE);
        activity.findViewById(R.id.llContainer3).performClick();
        clickRow(activity.findViewById(R.id.rvMainCategories), "Programming");
        clickRow(activity.subCategoriesView, "Java");
        activity.findViewById(R.id.ivSearch).performClick();
        ((EditText) activity.findViewById(R.id.etSearch)).setText("java ");
        clickRow(activity.findViewById(R.id.rvSearchCourses), "Java Basics");
        activity.findViewById(R.id.tvProceed).performClick();
        waitWithClock(activity::isFinishing);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The browsed sub-category, Java with id 30, is saved as the user's category even though
        // the course was picked from search.
        assertEquals("30", prefs.getString("catId", "0"));
        assertEquals("Java", prefs.getString("catName", "0"));
    }

    /** A join answered just before the screen goes: the pending move to Home does not run after it. */
    @Test
    public void leavingRightAfterAJoinDoesNotOpenHomeLater() {
        signInAsha();
        // Launched with is_leave false, as in the reminder test, so a reminder alarm is scheduled
        // and its cancellation shows that the join was answered.
        ActivityController<JoinNewCourseActivity> controller = Robolectric.buildActivity(JoinNewCourseActivity.class, new Intent(context, JoinNewCourseActivity.class).putExtra("is_leave", false)).setup();
        JoinNewCourseActivity activity = controller.get();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        activity.findViewById(R.id.ivSearch).performClick();
        ((EditText) activity.findViewById(R.id.etSearch)).setText("java ");
        clickRow(activity.findViewById(R.id.rvSearchCourses), "Java Basics");
        activity.findViewById(R.id.tvProceed).performClick();
        // the answered join cancels the reminder, then waits 1 s before Home
        TestServer.waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() == null);
        // The screen is destroyed inside the delay; running the clock 11 s afterwards shows that
        // no Home start is left to fire.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void searchPicksUpToEightAndAFailedJoinRetriesOnceThenAsks() {
        signInAsha();
        int[] calls = {0};
        server.register("EnrollMultipleCourses", p -> {
            calls[0]++;
            throw new ApiServer.ApiException(500, "Server busy");
        });
        JoinNewCourseActivity activity = start(new Intent(context, JoinNewCourseActivity.class));
        activity.findViewById(R.id.ivSearch).performClick();
        EditText search = activity.findViewById(R.id.etSearch);
        // A one-letter query matches many courses, and ivSearch2 submits it.
        search.setText("s");
        activity.findViewById(R.id.ivSearch2).performClick();
        // Nine titles are tapped, but the button counts eight, so the ninth tap is refused by the
        // limit.
        for (String title : new String[]{"Class 6 Mathematics", "Class 6 Science", "Class 7 Mathematics", "Java Basics",
                "JEE Main Physics", "JEE Main Chemistry", "Maths for Class 6", "Fractions and Decimals", "Geometry Basics"}) {
            clickRow(activity.findViewById(R.id.rvSearchCourses), title);
        }
        assertEquals("Join 8 courses", ((TextView) activity.findViewById(R.id.tvProceed)).getText().toString());
        // A new search through the editor action must keep the eight picks; the wait counts two
        // answered searches, the first query and this one.
        search.setText("java");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        TestServer.waitFor(() -> server.answered.get("Search_Course_With_Categories") == 2);
        activity.findViewById(R.id.tvProceed).performClick();
        AlertDialog dialog = waitForDialog();
        // The join fails, is retried once automatically, and then a dialog offers Retry.
        assertEquals(2, calls[0]);
        assertEquals(context.getString(R.string.retry), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void reminderIsSetAndBackUnwindsLevels() {
        signInAsha();
        JoinNewCourseActivity activity = start(new Intent(context, JoinNewCourseActivity.class).putExtra("is_leave", false));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent reminder = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MyNotificationPublisher.class.getName(), reminder.getComponent().getClassName());
        // The trigger time is checked only as being more than 29 minutes ahead.
        assertTrue(shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs() > System.currentTimeMillis() + 29 * 60_000L);

        // The receiver is called directly to check the notification it posts.
        new MyNotificationPublisher().onReceive(context, reminder);
        android.app.NotificationManager notifications = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Don't miss out on learning", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));

        TestServer.waitFor(() -> activity.findViewById(R.id.rlPlaceholder).getVisibility() == View.GONE);
        activity.findViewById(R.id.llContainer2).performClick();
        clickRow(activity.subCategoriesView, "7th");
        activity.findViewById(R.id.ivSearch).performClick();
        // Back unwinds one level per press: search closes first, then the sub-category list
        // returns to its prompt, then the category view hides and the title returns to Explore,
        // and only the fourth press finishes the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.rlSearchLayout).getVisibility());
        activity.onBackPressed();
        assertEquals(context.getString(R.string.select_a_sub_category), ((TextView) activity.findViewById(R.id.tvWelcomeBack)).getText().toString());
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.mScroll).getVisibility());
        assertEquals("Explore", ((TextView) activity.findViewById(R.id.tvWelcomeBack)).getText().toString());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
