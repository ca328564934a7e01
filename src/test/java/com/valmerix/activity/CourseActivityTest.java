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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CourseActivityTest {

    private ApiServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    private static void signIn() {
        UserData asha = new Gson().fromJson("{\"userId\":1,\"token\":\"token-asha\",\"name\":\"Asha Verma\"}", UserData.class);
        new UserSession(RuntimeEnvironment.getApplication()).setUserData(asha);
    }

    private void enrol(String courseId) {
        JsonObject row = new JsonObject();
        row.addProperty("userId", 1);
        row.addProperty("courseId", courseId);
        server.store.insert("enrolments", row);
    }

    private static ActivityController<CourseActivity> open(String courseId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class).putExtra("courseId", courseId);
        return Robolectric.buildActivity(CourseActivity.class, intent).setup();
    }

    private static String text(CourseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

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
            TestServer.waitFor(() -> text(activity, R.id.tvCourseTitle).equals("Maths for Class 6"));
            RecyclerView contents = activity.findViewById(R.id.rvCourseContents);
            assertEquals(3, contents.getAdapter().getItemCount());
            // sorted by sortOrder: the video (1) comes first
            contents.measure(0, 0);
            contents.layout(0, 0, 1000, 1000);
            assertEquals("Whole Numbers on the number line", ((TextView) contents.getChildAt(0)).getText().toString());
            assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rvSubCourses)).getAdapter().getItemCount());
            assertEquals(View.GONE, activity.findViewById(R.id.tvEnrollNow).getVisibility());
            assertEquals(1, cachedRows("101"));
        }
        // The cached row is shown at once, with no server behind it.
        server.stop();
        try (ActivityController<CourseActivity> controller = open("101")) {
            assertEquals("Maths for Class 6", text(controller.get(), R.id.tvCourseTitle));
            assertEquals(View.VISIBLE, controller.get().findViewById(R.id.mScroll).getVisibility());
        }
    }

    @Test
    public void failedLoadRetriesOnceThenOffersRetry() {
        try (ActivityController<CourseActivity> controller = open("999")) {
            CourseActivity activity = controller.get();
            TestServer.waitFor(() -> activity.okButton.getVisibility() == View.VISIBLE);
            assertEquals("This course is no longer available", text(activity, R.id.tvPlaceholder));
            assertEquals("Retry", activity.okButton.getText().toString());
            assertEquals(1, activity.page);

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
}
