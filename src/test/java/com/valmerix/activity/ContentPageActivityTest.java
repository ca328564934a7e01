/*
 * Robolectric tests of the content page screen against the in-process server. They cover loading a
 * page, its offline copy, the locked priced page and its unlock, and the ask-question and request
 * dialogs with their input checks. A last test Java-serializes a parsed page.
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContentPageActivityTest {

    private ApiServer server;

    /**
     * Gives each test a fresh server with its seeded pages and a stored session for user 1.
     */
    @Before
    public void setUp() {
        server = TestServer.start();
        UserData asha = new Gson().fromJson("{\"userId\":1,\"token\":\"token-asha\",\"name\":\"Asha Verma\"}", UserData.class);
        new UserSession(RuntimeEnvironment.getApplication()).setUserData(asha);
    }

    /** Opens the page the way CourseActivity does and waits until it has loaded (or failed). */
    static ActivityController<ContentPageActivity> open(long conId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentPageActivity.class)
                .putExtra("conId", conId).putExtra("contentType", "document").putExtra("click_src", "Course Screen");
        ActivityController<ContentPageActivity> controller = Robolectric.buildActivity(ContentPageActivity.class, intent).setup();
        View placeholder = controller.get().findViewById(R.id.tvPlaceholder);
        // Loading is over when the placeholder is hidden or shows any text other than the loading
        // string, which covers both a loaded page and an error message.
        TestServer.waitFor(() -> placeholder.getVisibility() == View.GONE || !text(controller.get(), R.id.tvPlaceholder).equals(controller.get().getString(R.string.loading)));
        return controller;
    }

    static String text(ContentPageActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void openedPageIsShownKeptOfflineAndShownFromThereWithoutNetwork() {
        try (ActivityController<ContentPageActivity> controller = open(5001)) {
            ContentPageActivity activity = controller.get();
            assertEquals("Whole Numbers: notes", text(activity, R.id.tvTitle));
            assertTrue(text(activity, R.id.tvContent).startsWith("The whole numbers are 0, 1, 2, 3"));
            assertEquals(View.GONE, activity.findViewById(R.id.llLocked).getVisibility());
            // Opening the page also records a read by user 1 on the server.
            assertEquals("5001", server.store.first("content_reads", "userId", "1").get("conId").getAsString());
        }
        // After a successful load, the page is stored in the offline content provider, one row per
        // page id.
        Uri row = Uri.parse("content://com.valmerix.class6content_page/content_page_offline/5001");
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(row, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
        // With the server stopped, the page can only come from that stored row.
        server.stop();
        try (ActivityController<ContentPageActivity> controller = open(5001)) {
            assertEquals("Whole Numbers: notes", text(controller.get(), R.id.tvTitle));
            assertEquals(View.VISIBLE, controller.get().findViewById(R.id.tvContent).getVisibility());
        }
        // A page never opened has nothing to fall back on.
        try (ActivityController<ContentPageActivity> controller = open(5002)) {
            // open() still returns here, because the failure replaces the loading text; an empty
            // title is what shows that nothing loaded.
            assertEquals("", text(controller.get(), R.id.tvTitle));
        }
    }

    @Test
    public void pricedPageIsLockedBehindItsPurchaseGateUntilSubscribed() {
        try (ActivityController<ContentPageActivity> controller = open(5004)) {
            ContentPageActivity activity = controller.get();
            // Page 5004 is priced: the lock panel takes the place of the content and shows the
            // price.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.llLocked).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.tvContent).getVisibility());
            assertEquals("Unlock it for 49", text(activity, R.id.tvPrice));
            activity.findViewById(R.id.btnUnlock).performClick();
            Intent plans = shadowOf(activity).getNextStartedActivity();
            assertEquals(SubscriptionPaymentActivity.class.getName(), plans.getComponent().getClassName());
            // The payment screen gets the page's course id, 102, not the page's own id.
            assertEquals("102", plans.getStringExtra("courseId"));
        }
        JsonObject membership = new JsonObject();
        membership.addProperty("userId", "1");
        // A subscription for user 1 that ends one day (86,400,000 ms) from now unlocks the page on
        // its next load.
        membership.addProperty("endMillis", System.currentTimeMillis() + 86_400_000L);
        server.store.insert("subscriptions", membership);
        try (ActivityController<ContentPageActivity> controller = open(5004)) {
            assertEquals(View.GONE, controller.get().findViewById(R.id.llLocked).getVisibility());
            assertTrue(text(controller.get(), R.id.tvContent).startsWith("A fraction"));
        }
    }

    /**
     * Clicks the button that builds the dialog, then idles the main looper so the dialog is
     * showing before its fields are looked up.
     */
    private static void openDialog(ContentPageActivity activity, int button) {
        activity.findViewById(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Sets the field and presses the positive button; the dialog closes only when the screen's
     * checks pass, which is what the callers assert.
     */
    private static void submit(ContentPageActivity activity, EditText field, String text) {
        field.setText(text);
        activity.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void questionUnder15CharactersKeepsTheDialogElseReachesTheServer() {
        try (ActivityController<ContentPageActivity> controller = open(5001)) {
            ContentPageActivity activity = controller.get();
            openDialog(activity, R.id.btnAskQuestion);
            EditText field = activity.alertDialog.findViewById(R.id.etQuestion);
            // Why zero? has 9 characters, fewer than the 15 needed, so the dialog stays open with
            // an error on the field.
            submit(activity, field, "Why zero?");
            assertTrue(activity.alertDialog.isShowing());
            assertEquals(activity.getString(R.string.error_question_length), field.getError().toString());
            // This text has 27 characters, so it passes: the dialog closes and the question is
            // posted with the page's id and its course, 101.
            submit(activity, field, "Why is zero a whole number?");
            assertFalse(activity.alertDialog.isShowing());
            TestServer.waitFor(() -> "Your question was posted".equals(ShadowToast.getTextOfLatestToast()));
            JsonObject question = server.store.first("forum_questions", "contentId", "5001");
            assertEquals("Why is zero a whole number?", question.get("title").getAsString());
            assertEquals("101", question.get("courseId").getAsString());
        }
    }

    @Test
    public void requestNeedsATypeAndATopicThenSavesTheDemand() {
        try (ActivityController<ContentPageActivity> controller = open(5001)) {
            ContentPageActivity activity = controller.get();
            openDialog(activity, R.id.btnNeedSomething);
            EditText topic = activity.alertDialog.findViewById(R.id.etTopic);
            // With no type chosen, the request is refused with a toast before the topic is
            // checked.
            submit(activity, topic, "Integers");
            assertEquals("Please select a type", ShadowToast.getTextOfLatestToast());
            assertTrue(activity.alertDialog.isShowing());
            ((android.widget.RadioButton) activity.alertDialog.findViewById(R.id.rbVideo)).setChecked(true);
            // A topic of one space counts as blank and is refused with an error on the field.
            submit(activity, topic, " ");
            assertEquals("Please enter a related topic", topic.getError().toString());
            assertTrue(activity.alertDialog.isShowing());
            submit(activity, topic, "Integers");
            assertFalse(activity.alertDialog.isShowing());
            TestServer.waitFor(() -> "Your request was received".equals(ShadowToast.getTextOfLatestToast()));
            JsonObject demand = server.store.first("demands", "topic", "Integers");
            // The video type is stored as demand type 2, along with the page's course and content
            // ids.
            assertEquals(2, demand.get("demandType").getAsInt());
            assertEquals("101", demand.get("suggestedCourseId").getAsString());
            assertEquals("5001", demand.get("suggestedContentId").getAsString());
        }
    }

    /** A page with video topics, as the server sends it, can be Java-serialized whole. */
    @Test
    public void pageWithVideoTopicsSerializes() throws Exception {
        com.valmerix.datamodels.ContentPageResponse page = new Gson().fromJson(
                "{\"title\":\"Whole Numbers\",\"videopartsTopicsList\":[{\"topic\":\"Intro\",\"startTime\":0}]}",
                com.valmerix.datamodels.ContentPageResponse.class);
        // writeObject throws NotSerializableException if the page, its topic list or any topic is
        // not Serializable, so getting past this line is the whole test.
        new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(page);
    }
}
