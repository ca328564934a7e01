/*
 * Exercises the guest entry flow: the launcher sending a user without a session to
 * GuestHouseActivity, its three recoloured tabs, and the three ways a guest signs in, which are
 * Google sign-in (request 810), One Tap with a saved password, and One Tap with an ID token.
 * Sign-in results are fed straight into onActivityResult, either as built by oneTap() or as
 * Intents that carry a Status and an account. Each successful sign-in runs against the TestServer,
 * and the test waits for the screen to finish. It then checks the stored session and which
 * activity was started next: HomeActivity for a known user, JoinNewCourseActivity for a new one.
 */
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
        // No session was set, so the splash screen forwards to the guest screen and finishes
        // itself.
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
            // The selected tab's label uses darkest_blue_new and the other tabs use tab_icon_grey;
            // tab 0 starts selected.
            int blue = ContextCompat.getColor(activity, R.color.darkest_blue_new);
            int grey = ContextCompat.getColor(activity, R.color.tab_icon_grey);
            TextView learn = tabs.getTabAt(0).getCustomView().findViewById(R.id.tab);
            TextView profile = tabs.getTabAt(2).getCustomView().findViewById(R.id.tab);
            assertEquals("Learn", learn.getText().toString());
            assertEquals(blue, learn.getCurrentTextColor());
            assertEquals(grey, profile.getCurrentTextColor());

            tabs.getTabAt(2).select();
            // Selection changes are applied through the main looper, so it is idled before the
            // pager position and colours are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
            assertEquals(blue, profile.getCurrentTextColor());
            assertEquals(grey, learn.getCurrentTextColor());

            activity.findViewById(R.id.closeButton).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    /** What One Tap's sheet answers (request 3338) when a saved password or Google account is picked. */
    static Intent oneTap(String id, String password, String idToken) throws Exception {
        // The credential has no public constructor here, so the declared nine-argument one is made
        // accessible and called directly.
        java.lang.reflect.Constructor<com.google.android.gms.auth.api.identity.SignInCredential> credential =
                com.google.android.gms.auth.api.identity.SignInCredential.class.getDeclaredConstructor(String.class, String.class,
                        String.class, String.class, android.net.Uri.class, String.class, String.class, String.class,
                        com.google.android.gms.fido.fido2.api.common.PublicKeyCredential.class);
        credential.setAccessible(true);
        Intent data = new Intent();
        // The result carries a success Status and the credential as SafeParcelable extras under
        // status and sign_in_credential.
        com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer.serializeToIntentExtra(
                com.google.android.gms.common.api.Status.RESULT_SUCCESS, data, "status");
        com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer.serializeToIntentExtra(
                credential.newInstance(id, null, null, null, null, password, idToken, null, null), data, "sign_in_credential");
        return data;
    }

    @Test
    public void guestStartsGoogleSignInAndOneTapPasswordSignsInAKnownUser() throws Exception {
        com.valmerix.server.ApiServer server = TestServer.start();
        try (ActivityController<GuestHouseActivity> controller = Robolectric.buildActivity(GuestHouseActivity.class).setup()) {
            GuestHouseActivity activity = controller.get();
            // The Google button starts sign-in as request 810, but the test answers the One Tap
            // request 3338 instead.
            activity.findViewById(R.id.btnGoogleSignIn).performClick();
            assertEquals(810, shadowOf(activity).getNextStartedActivityForResult().requestCode);

            activity.onActivityResult(3338, android.app.Activity.RESULT_OK, oneTap("asha@example.com", "secret123", null));
            TestServer.waitFor(activity::isFinishing);
            // A known user signing in gets the server's stored token for userId 1 written into the
            // session.
            assertEquals(server.store.first("users", "userId", "1").get("token").getAsString(), new UserSession(activity).getToken());
            assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void oneTapIdTokenSignsInANewAccount() throws Exception {
        TestServer.start();
        // The claims JSON is Base64 URL-encoded without padding so it can sit as the middle part
        // of a dot-separated token.
        String claims = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString("{\"email\":\"omar@example.com\",\"name\":\"Omar\"}".getBytes());
        try (ActivityController<GuestHouseActivity> controller = Robolectric.buildActivity(GuestHouseActivity.class).setup()) {
            GuestHouseActivity activity = controller.get();
            activity.onActivityResult(3338, android.app.Activity.RESULT_OK, oneTap("omar@example.com", null, "e30." + claims + ".sig"));
            TestServer.waitFor(activity::isFinishing);
            // The name in the session comes from the token's claims; the account is new, so course
            // selection follows.
            assertEquals("Omar", new UserSession(activity).getUserData().getName());
            assertEquals(JoinNewCourseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void googleSignInOfANewAccountGoesToCourseSelectionAndCancelsToast() {
        TestServer.start();
        try (ActivityController<GuestHouseActivity> controller = Robolectric.buildActivity(GuestHouseActivity.class).setup()) {
            GuestHouseActivity activity = controller.get();
            // A cancelled status (12501) gives the cancelled toast, while status 8 below gives the
            // generic error toast.
            activity.onActivityResult(810, android.app.Activity.RESULT_CANCELED,
                    new Intent().putExtra("googleSignInStatus", new com.google.android.gms.common.api.Status(12501)));
            assertEquals(activity.getString(R.string.google_login_cancelled), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            activity.onActivityResult(810, android.app.Activity.RESULT_CANCELED,
                    new Intent().putExtra("googleSignInStatus", new com.google.android.gms.common.api.Status(8)));
            assertEquals(activity.getString(R.string.something_went_wrong), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

            Intent one = new Intent();
            com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer.serializeToIntentExtra(
                    new com.google.android.gms.common.api.Status(com.google.android.gms.common.api.CommonStatusCodes.CANCELED), one, "status");
            // Cancelling One Tap is counted in one_tap_cancel_count, which goes from 0 to 1 here.
            activity.onActivityResult(3338, android.app.Activity.RESULT_CANCELED, one);
            assertEquals(1, androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity).getInt("one_tap_cancel_count", 0));

            // zab builds an account with ID token and email directly, so the 810 result can be
            // answered without a real sign-in.
            com.google.android.gms.auth.api.signin.GoogleSignInAccount account = com.google.android.gms.auth.api.signin.GoogleSignInAccount
                    .zab("g-1", "id-token", "nina@example.com", "Nina Rao", "Nina", "Rao", null, 0L, "g-1", new java.util.HashSet<>());
            activity.onActivityResult(810, android.app.Activity.RESULT_OK, new Intent()
                    .putExtra("googleSignInStatus", com.google.android.gms.common.api.Status.RESULT_SUCCESS)
                    .putExtra("googleSignInAccount", account));
            TestServer.waitFor(activity::isFinishing);
            assertEquals("nina@example.com", new UserSession(activity).getUserData().getEmail());
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(JoinNewCourseActivity.class.getName(), next.getComponent().getClassName());
            // Starting the next screen with the Intent it was given schedules an alarm whose
            // operation targets MyNotificationPublisher.
            Robolectric.buildActivity(JoinNewCourseActivity.class, next).setup();
            android.app.AlarmManager alarms = (android.app.AlarmManager) activity.getSystemService(android.content.Context.ALARM_SERVICE);
            assertEquals(com.valmerix.service.MyNotificationPublisher.class.getName(),
                    shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        }
    }
}
