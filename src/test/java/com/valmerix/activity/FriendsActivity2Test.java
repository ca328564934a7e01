/*
 * Drives FriendsActivity2 under Robolectric against the local TestServer, checking how Google
 * contacts flow from sign-in to saved contacts and what the user sees on success and on each
 * failure. Each test seeds or changes the server's store, opens the screen through open(), and
 * answers the Google sign-in request through signedIn(). Sign-in must be started by the screen
 * before signedIn() is called, because open() asserts that. The fetching and saving run off the
 * main thread, so results are awaited with TestServer.waitFor rather than asserted at once.
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.android.gms.common.api.Scope;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valmerix.TestServer;
import com.valmerix.class6.R;
import com.valmerix.datamodels.UserData;
import com.valmerix.host.PlayServicesHost;
import com.valmerix.loading.LoadingDialogHelper;
import com.valmerix.server.ApiServer;
import com.valmerix.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Instrumenting the two GMS classes lets the PlayServicesHost shadows replace their static calls,
 * so Play services reports as installed and tokens come from the host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.google.android.gms.common.GooglePlayServicesUtilLight",
        "com.google.android.gms.auth.GoogleAuthUtil"},
        shadows = {PlayServicesHost.Installed.class, PlayServicesHost.Tokens.class})
public class FriendsActivity2Test {

    @Test
    public void contactsAreFetchedAndSavedPageByPageThenConnected() {
        ApiServer server = TestServer.start();
        // Holds the store's lock while writing, because the started server may be reading the same
        // store from its own threads.
        synchronized (server.store) {
            // The 147 people here join the contacts already seeded for this owner, three of them
            // as the retry test shows, so 150 contacts are expected once every page is saved.
            for (int i = 0; i < 147; i++) {
                server.store.insert("google_people", JsonParser.parseString("{\"owner\":\"asha@example.com\","
                        + "\"resourceName\":\"people/x" + i + "\",\"names\":[{\"displayName\":\"Contact " + i + "\"}],"
                        + "\"emailAddresses\":[{\"value\":\"c" + i + "@example.com\"}]}").getAsJsonObject());
            }
        }
        try (ActivityController<FriendsActivity2> controller = open()) {
            FriendsActivity2 activity = controller.get();
            signedIn(activity);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // The google_connected preference is set only after the last page is saved, so waiting
            // on it waits for the whole import.
            TestServer.waitFor(() -> prefs.getBoolean("google_connected", false));

            assertEquals(150, server.store.where("contacts", "userId", "1").size());
            JsonObject ravi = server.store.first("contacts", "email", "ravi@example.com");
            assertEquals("Ravi Kumar", ravi.get("name").getAsString());
            assertEquals("+91 98450 11111", ravi.get("phone").getAsString());
            assertFalse(LoadingDialogHelper.isShowing());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(message(dialog).startsWith("Great, you are now connected to your friends from Google."));
            // Accepting the success dialog closes the screen; idling the main looper runs the
            // posted click handling before isFinishing is checked.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void failedSaveOffersRetryThatSavesThePageAgain() {
        ApiServer server = TestServer.start();
        JsonObject asha = server.store.first("users", "email", "asha@example.com");
        synchronized (server.store) {
            // The session keeps token-asha while the server now holds a different token, so every
            // save is refused and the screen asks the user to sign in again.
            asha.addProperty("token", "expired");
        }
        try (ActivityController<FriendsActivity2> controller = open()) {
            FriendsActivity2 activity = controller.get();
            signedIn(activity);
            TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && "Please sign in again".equals(message((AlertDialog) ShadowDialog.getLatestDialog())));
            AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Cancel", retry.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            // Nothing is saved while the token mismatches, so the retry must save the page itself.
            assertEquals(0, server.store.where("contacts", "userId", "1").size());

            synchronized (server.store) {
                // Putting back the token the session holds lets the retried save be accepted; the
                // three seeded contacts are then stored.
                asha.addProperty("token", "token-asha");
            }
            retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            TestServer.waitFor(() -> prefs.getBoolean("google_connected", false));
            assertEquals(3, server.store.where("contacts", "userId", "1").size());
        }
    }

    @Test
    public void unreachableSignInServiceShowsTheErrorDialog() {
        TestServer.start();
        try (ActivityController<FriendsActivity2> controller = open()) {
            // Without any sign-in answer, opening the screen already leaves an Error dialog
            // showing, and the loading dialog is hidden again.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Error", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            assertFalse(LoadingDialogHelper.isShowing());
        }
    }

    @Test
    public void failedContactsFetchTellsTheUser() {
        TestServer.start();
        try (ActivityController<FriendsActivity2> controller = open()) {
            // The base URL is changed after sign-in was started but before it is answered, so the
            // contacts request that follows fails and the screen shows the generic error toast.
            System.setProperty("api.base.url", "http://127.0.0.1:9/");
            signedIn(controller.get());
            TestServer.waitFor(() -> controller.get().getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(LoadingDialogHelper.isShowing());
        }
    }

    /** A device without Google Play services. */
    @Implements(GooglePlayServicesUtilLight.class)
    public static class Missing {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            // Reports Play services as missing, so the screen must not offer or start Google
            // sign-in.
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    @Test
    @Config(shadows = Missing.class)
    public void withoutGoogleSignInTheScreenOpensWithTheButtonHidden() {
        // This session has no email, unlike the one set in open().
        new UserSession(org.robolectric.RuntimeEnvironment.getApplication()).setUserData(new Gson().fromJson(
                "{\"userId\":1,\"name\":\"Asha Verma\",\"token\":\"token-asha\"}", UserData.class));
        try (ActivityController<FriendsActivity2> controller = Robolectric.buildActivity(FriendsActivity2.class).setup()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, controller.get().findViewById(R.id.tvGoogleButton).getVisibility());
            // No activity was started for result, so sign-in was never launched.
            assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
            assertFalse(LoadingDialogHelper.isShowing());
        }
    }

    /** Opens the screen for the signed-in seed user; it starts Google sign-in (request 810) itself. */
    private static ActivityController<FriendsActivity2> open() {
        new UserSession(org.robolectric.RuntimeEnvironment.getApplication()).setUserData(new Gson().fromJson(
                "{\"userId\":1,\"name\":\"Asha Verma\",\"email\":\"asha@example.com\",\"token\":\"token-asha\"}", UserData.class));
        ActivityController<FriendsActivity2> controller = Robolectric.buildActivity(FriendsActivity2.class).setup();
        // Idling runs the work the screen posts while starting, which is what launches the sign-in
        // request checked below.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult signIn = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(810, signIn.requestCode);
        return controller;
    }

    /** The host's sign-in screen answers with the seed user's Google account. */
    private static void signedIn(FriendsActivity2 activity) {
        GoogleSignInAccount account = GoogleSignInAccount.fromAccountAndScopes(new Account("asha@example.com", "com.google"),
                new Scope("https://www.googleapis.com/auth/contacts.readonly"));
        // Calls the result handler directly, as the sign-in screen would answer, with the account
        // under the googleSignInAccount extra.
        activity.onActivityResult(810, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
    }

    private static String message(AlertDialog dialog) {
        // String.valueOf turns null message text into the string null instead of throwing.
        return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }
}
