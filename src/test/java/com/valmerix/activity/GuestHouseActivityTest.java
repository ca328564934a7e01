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
}
