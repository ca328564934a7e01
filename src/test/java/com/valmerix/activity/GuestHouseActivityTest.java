package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.valmerix.TestServer;
import com.valmerix.class6.R;
import com.valmerix.util.AppUtils;
import com.valmerix.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GuestHouseActivityTest {

    @Test
    public void launcherOpensGuestHouseWithoutSession() {
        try (ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup()) {
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(GuestHouseActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(controller.get().isFinishing());
        }
    }

    @Test
    public void guestTabsShowAndSelectionRecolours() {
        try (ActivityController<GuestHouseActivity> controller = Robolectric.buildActivity(GuestHouseActivity.class).setup()) {
            GuestHouseActivity activity = controller.get();
            TabLayout tabs = activity.findViewById(R.id.tabLayout);
            assertEquals(3, tabs.getTabCount());
            int blue = ContextCompat.getColor(activity, R.color.darkest_blue_new);
            int grey = ContextCompat.getColor(activity, R.color.tab_icon_grey);
            TextView learn = tabs.getTabAt(0).getCustomView().findViewById(R.id.tab);
            TextView profile = tabs.getTabAt(2).getCustomView().findViewById(R.id.tab);
            assertEquals("Learn", learn.getText().toString());
            assertEquals(blue, learn.getCurrentTextColor());
            assertEquals(grey, profile.getCurrentTextColor());

            tabs.getTabAt(2).select();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
            assertEquals(blue, profile.getCurrentTextColor());
            assertEquals(grey, learn.getCurrentTextColor());

            activity.findViewById(R.id.closeButton).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void passwordSignInSavesSessionAndRoutes() {
        TestServer.start();
        try (ActivityController<GuestHouseActivity> controller = Robolectric.buildActivity(GuestHouseActivity.class).setup()) {
            GuestHouseActivity activity = controller.get();
            AppUtils.loginWithPassword(activity, "asha@example.com", "secret123");
            TestServer.waitFor(activity::isFinishing);
            assertEquals("token-asha", new UserSession(activity).getToken());
            assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void googleSignInOfANewAccountGoesToCourseSelectionAndCancelsToast() {
        TestServer.start();
        try (ActivityController<GuestHouseActivity> controller = Robolectric.buildActivity(GuestHouseActivity.class).setup()) {
            GuestHouseActivity activity = controller.get();
            activity.onActivityResult(810, android.app.Activity.RESULT_CANCELED,
                    new Intent().putExtra("googleSignInStatus", new com.google.android.gms.common.api.Status(12501)));
            assertEquals(activity.getString(R.string.google_login_cancelled), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            activity.onActivityResult(810, android.app.Activity.RESULT_CANCELED,
                    new Intent().putExtra("googleSignInStatus", new com.google.android.gms.common.api.Status(8)));
            assertEquals(activity.getString(R.string.something_went_wrong), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

            Intent one = new Intent();
            com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer.serializeToIntentExtra(
                    new com.google.android.gms.common.api.Status(com.google.android.gms.common.api.CommonStatusCodes.CANCELED), one, "status");
            activity.onActivityResult(3338, android.app.Activity.RESULT_CANCELED, one);
            assertEquals(1, androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity).getInt("one_tap_cancel_count", 0));

            com.google.android.gms.auth.api.signin.GoogleSignInAccount account = com.google.android.gms.auth.api.signin.GoogleSignInAccount
                    .zab("g-1", "id-token", "nina@example.com", "Nina Rao", "Nina", "Rao", null, 0L, "g-1", new java.util.HashSet<>());
            activity.onActivityResult(810, android.app.Activity.RESULT_OK, new Intent()
                    .putExtra("googleSignInStatus", com.google.android.gms.common.api.Status.RESULT_SUCCESS)
                    .putExtra("googleSignInAccount", account));
            TestServer.waitFor(activity::isFinishing);
            assertEquals("nina@example.com", new UserSession(activity).getUserData().getEmail());
            assertEquals(JoinNewCourseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
