package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.valmerix.TestServer;
import com.valmerix.class6.R;
import com.valmerix.datamodels.UserData;
import com.valmerix.host.FirebaseHost;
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
public class HomeActivityTest {

    private ApiServer server;

    @Before
    public void signIn() {
        server = TestServer.start();
        FirebaseHost.start(RuntimeEnvironment.getApplication());
        new UserSession(RuntimeEnvironment.getApplication()).setUserData(new Gson().fromJson(
                "{\"userId\":1,\"token\":\"token-asha\",\"name\":\"Asha Verma\",\"email\":\"asha@example.com\"}", UserData.class));
    }

    private ActivityController<HomeActivity> open(Intent intent) {
        return Robolectric.buildActivity(HomeActivity.class, intent).setup();
    }

    @Test
    public void launcherOpensHomeForSignedInUser() {
        try (ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup()) {
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void tabsSwitchPages() {
        try (ActivityController<HomeActivity> controller = open(new Intent())) {
            HomeActivity activity = controller.get();
            TabLayout tabs = activity.findViewById(R.id.tabs);
            ViewPager pager = activity.findViewById(R.id.pager);
            TextView title = activity.findViewById(R.id.tvTitle);
            assertEquals(3, tabs.getTabCount());
            assertEquals("Learn", title.getText().toString());
            tabs.getTabAt(1).select();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, pager.getCurrentItem());
            assertEquals("Discuss", title.getText().toString());
            TextView discuss = tabs.getTabAt(1).getCustomView().findViewById(R.id.tab);
            assertEquals(ContextCompat.getColor(activity, R.color.darkest_blue_new_white), discuss.getCurrentTextColor());
            tabs.getTabAt(2).select();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, pager.getCurrentItem());
        }
    }
}
