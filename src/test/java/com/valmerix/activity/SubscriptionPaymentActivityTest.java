/*
 * Robolectric tests drive the subscription payment screen against an in-process API server from
 * TestServer. The tests both seed that server's store and check the rows the screen sends to it.
 * Each test signs in user 1 and opens the activity with a category intent. It then waits until the
 * annual price appears, which marks the plans as loaded, and drives the screen through clicks,
 * real touches, dialogs, back presses and activity results. A payment runs through
 * PaymentOptionActivity: the helpers build it from the intent the screen started, then hand its
 * result code and intent back with receiveResult, so the screen sees the outcome as it would after
 * the real payment page. The help and contact flows are chains of dialogs, and each step reads the
 * newest one from ShadowDialog.
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Browser;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.preference.PreferenceManager;

import com.facebook.internal.FacebookInitProvider;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valmerix.TestServer;
import com.valmerix.billing.BillingStandIn;
import com.valmerix.class6.R;
import com.valmerix.datamodels.UserData;
import com.valmerix.server.ApiServer;
import com.valmerix.service.FailureStatusReceiver;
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
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Each test opens its activity in try-with-resources, so the controller's close destroys it even
 * when an assertion fails.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionPaymentActivityTest {

    /**
     * Tests read this store and edit it directly. They add users, coupons and memberships, remove
     * a plan, and look for what the screen sent.
     */
    private ApiServer server;

    @Before
    public void signIn() {
        // A new server is started for every test. Several tests rely on its initial rows, such as
        // user 1 in the users table and a first row in the plans table.
        server = TestServer.start();
        // The SDK's init provider from the manifest (the system creates it before the app starts).
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.valmerix.class6.FacebookInitProvider");
        // User 1 here, with a name and an email, is the user every server row below is matched on.
        new UserSession(RuntimeEnvironment.getApplication()).setUserData(new Gson().fromJson(
                "{\"userId\":1,\"token\":\"token-asha\",\"name\":\"Asha Verma\",\"email\":\"asha@example.com\"}", UserData.class));
    }

    /**
     * Category 0 with its name and a source. Tests copy this intent and override catId to 20 where
     * the category's course list matters.
     */
    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), SubscriptionPaymentActivity.class)
                .putExtra("catId", "0").putExtra("catName", "Class 6").putExtra("source", "test");
    }

    /**
     * This returns only once the annual price text contains the expected amount, which waits out
     * the asynchronous plan load. Tests that expect a discount at load pass their own amount, for
     * example 949 when e-money lowers 999 by 50.
     */
    private ActivityController<SubscriptionPaymentActivity> open(Intent intent, String annualPrice) {
        ActivityController<SubscriptionPaymentActivity> controller = Robolectric.buildActivity(SubscriptionPaymentActivity.class, intent).setup();
        TextView annual = controller.get().findViewById(R.id.tvAnnualPrice);
        TestServer.waitFor(() -> annual.getText().toString().contains(annualPrice));
        return controller;
    }

    private ActivityController<SubscriptionPaymentActivity> open() {
        return open(intent(), "999");
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** A finger on the view's middle, through the window: the tap reaches whatever holds the view there. */
    private static void tap(View view) {
        int[] at = new int[2];
        // Window coordinates are needed because the events go to the root view, not to the view
        // itself.
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp and one point, so they form a tap rather than a long
        // press or a drag.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        // A view runs its click from a message posted at ACTION_UP, so the looper is idled before
        // the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown texts that are only a view's id (a layout's stand-in, never meant to be read). */
    private static List<String> shownIdTexts(View view) {
        List<String> found = new ArrayList<>();
        // A text is reported only if the view is shown, has an id, and reads exactly that id's
        // entry name; a TextView with id tvTitle that still says "tvTitle" is one example.
        if (view instanceof TextView && view.isShown() && view.getId() != View.NO_ID
                && text(view).equals(view.getResources().getResourceEntryName(view.getId()))) {
            found.add(text(view));
        }
        // This recurses into every child of a ViewGroup. For any other view the instanceof check
        // ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(shownIdTexts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    private static Dialog dialogWith(int id) {
        // Several of these dialogs open only after a server reply. An older dialog that lacks the
        // view does not end the wait.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The tap on Pay: the payment screen it starts. */
    private static Intent startPayment(SubscriptionPaymentActivity activity) {
        activity.findViewById(R.id.cvProceedToPay).performClick();
        return paymentStarted(activity);
    }

    private static Intent paymentStarted(SubscriptionPaymentActivity activity) {
        // This consumes the recorded start, so each call sees the next activity started for a
        // result.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PaymentOptionActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Pay: the payment screen hands the payment to the gateway and gives its answer back. */
    private void pay(SubscriptionPaymentActivity activity) {
        Intent started = startPayment(activity);
        ActivityController<PaymentOptionActivity> payment = Robolectric.buildActivity(PaymentOptionActivity.class, started).setup();
        // Whatever result the payment screen set during its setup is passed back unchanged.
        // Without a paid answer armed first, the tests expect this to count as a failure.
        shadowOf(activity).receiveResult(started, shadowOf(payment.get()).getResultCode(), shadowOf(payment.get()).getResultIntent());
    }

    /** A payment the gateway answers paid (the test's own call), with the gateway's record of it on the server. */
    private void payPaid(SubscriptionPaymentActivity activity, Intent started) {
        // The paid answer is armed before the payment screen is built, so its setup already
        // reports RESULT_OK, which the next lines check.
        BillingStandIn.answerPaidOnceForTest();
        ActivityController<PaymentOptionActivity> payment = Robolectric.buildActivity(PaymentOptionActivity.class, started).setup();
        Intent result = shadowOf(payment.get()).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(payment.get()).getResultCode());
        JsonObject record = new JsonObject();
        record.addProperty("transactionId", result.getStringExtra("txnId"));
        record.addProperty("userId", 1);
        record.addProperty("status", "complete");
        // The amount is stored as a string built from the double the screen started the payment
        // with. For example, 999.0 becomes "999.0".
        record.addProperty("amount", String.valueOf(started.getDoubleExtra("finalAmount", 0)));
        record.addProperty("months", 12);
        // This relies on the screen always sending GiftEmail, as an empty string for an ordinary
        // purchase. The gift fields then let the recipient be matched to this payment.
        if (!started.getStringExtra("GiftEmail").isEmpty()) {
            record.addProperty("giftName", started.getStringExtra("GiftName"));
            record.addProperty("giftEmail", started.getStringExtra("GiftEmail"));
            record.addProperty("giftPhn", started.getStringExtra("GiftPhn"));
        }
        // The record is stored before the result is delivered, so a server lookup of this
        // transaction already finds it complete.
        server.store.insert("payments", record);
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
    }

    /** An app on the phone that opens `action` for links of `scheme`. */
    private static void installApp(String action, String scheme) throws Exception {
        // Each scheme gets its own component name, so installing several apps never collides.
        ComponentName app = new ComponentName("app." + scheme, "App");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        // Implicit activity intents carry CATEGORY_DEFAULT, so the filter needs it for the
        // screen's intents to resolve here.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(app, filter);
    }

    /** Need help, "Not able to purchase", a problem picked and its button tapped: the problem dialog. */
    private static Dialog pickProblem(SubscriptionPaymentActivity activity, int position) {
        activity.findViewById(R.id.tvContactUs).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvOptions)).performItemClick(null, 0, 0);
        // Clicking the first entry opens a new dialog, so the problem list is taken from the
        // newest dialog rather than the one clicked.
        Dialog problems = ShadowDialog.getLatestDialog();
        ((ListView) problems.findViewById(R.id.lvOptions)).performItemClick(null, position, position);
        // The caller gets the problem dialog back to check what the chosen problem turned it into,
        // or to tap one of its buttons.
        problems.findViewById(R.id.tvSubmitProblem).performClick();
        return problems;
    }

    /**
     * This is the first view of a non-member: no success message, no renew option, the timer
     * shown, the user's own code loaded into the session, and the category's courses listed.
     */
    @Test
    public void opensWithPlansOfNonMember() {
        try (ActivityController<SubscriptionPaymentActivity> controller = open(intent().putExtra("catId", "20"), "999")) {
            SubscriptionPaymentActivity activity = controller.get();
            assertEquals(View.GONE, activity.findViewById(R.id.llSuccessMessage).getVisibility());
            // An empty list means every shown text was filled in; none still reads its own id
            // name.
            assertEquals(new ArrayList<String>(), shownIdTexts(activity.getWindow().getDecorView()));
            assertFalse(activity.findViewById(R.id.tvRenew).isShown());
            assertTrue(((TextView) activity.findViewById(R.id.tvUserJoined)).getText().toString().contains("12"));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.llTimer).getVisibility());
            // The coupon code arrives from the server after the screen opens and is saved into the
            // session. It is the code later tests treat as user 1's own.
            TestServer.waitFor(() -> "ASHA1".equals(new UserSession(activity).getUserData().getCouponCode()));
            // the category's courses, a tap opens one
            RecyclerView courses = activity.findViewById(R.id.rvCategoryCourses);
            TestServer.waitFor(() -> courses.getChildCount() > 0);
            assertEquals("Class 6 Mathematics", text(courses.getChildAt(0).findViewById(R.id.tvTitle)));
            courses.getChildAt(0).performClick();
            // The course id reaches the started activity as a string.
            assertEquals("501", shadowOf(activity).getNextStartedActivity().getStringExtra("courseId"));
        }
    }

    /** The plans the home screen's sync keeps locally show while the server can't be reached. */
    @Test
    public void plansKeptByHomeSyncShowOffline() throws Exception {
        // This runs the home screen's loader to completion with user 1's token, then stops the
        // server. The screen must still reach the 999 annual price from what that loader kept, or
        // open's wait fails.
        new com.valmerix.task.InfinityDataLoaderTask(RuntimeEnvironment.getApplication(), "token-asha").execute().get();
        server.stop();
        open().close();
    }

    @Test
    public void unpaidOrCancelledPaymentShowsFailureAndIsReported() {
        try (ActivityController<SubscriptionPaymentActivity> controller = open()) {
            SubscriptionPaymentActivity activity = controller.get();
            // No paid answer is armed, so the payment screen's result counts as failed.
            pay(activity);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.paymentFailure).getVisibility());
            // The failure report is sent asynchronously.
            TestServer.waitFor(() -> !server.store.where("cancelled_payments", "userId", "1").isEmpty());
            assertEquals("Transaction Failed", server.store.first("cancelled_payments", "userId", "1").get("Message").getAsString());
            // A failed payment leaves the failed_status flag set and an alarm aimed at
            // FailureStatusReceiver. The check finds that alarm by the component of each scheduled
            // alarm's saved intent.
            assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("failed_status", false));
            assertTrue(shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms().stream().anyMatch(alarm ->
                    FailureStatusReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())));
            assertTrue(server.store.where("subscriptions", "userId", "1").isEmpty());
            // the payer backs out of the payment screen
            Intent started = startPayment(activity);
            // A cancel result that carries a transaction id is reported under that id as OrderId,
            // with its own message.
            shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, new Intent().putExtra("txnId", "TXN-BACK"));
            TestServer.waitFor(() -> server.store.first("cancelled_payments", "OrderId", "TXN-BACK") != null);
            assertEquals("Transaction Cancelled", server.store.first("cancelled_payments", "OrderId", "TXN-BACK").get("Message").getAsString());
        }
    }

    @Test
    public void paidPaymentRecordedByServerMakesMember() {
        try (ActivityController<SubscriptionPaymentActivity> controller = open()) {
            SubscriptionPaymentActivity activity = controller.get();
            // The success card waits on the server, which payPaid left holding a complete record
            // of this transaction.
            payPaid(activity, startPayment(activity));
            TestServer.waitFor(() -> activity.findViewById(R.id.paymentSuccess).getVisibility() == View.VISIBLE);
            // Unlike the web return link below, a paid payment confirmed by the server makes user
            // 1 a member.
            assertFalse(server.store.where("subscriptions", "userId", "1").isEmpty());
            // the 15-minute "complete your purchase" reminder set on Pay is called off
            assertTrue(shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms().stream().noneMatch(alarm ->
                    MyNotificationPublisher.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())));
        }
    }

    /** The payment page's return link: a success shows the success card but makes no member; a failure is reported. */
    @Test
    public void webReturnLinkShowsOutcomeWithoutMakingMember() {
        // The return link's path carries the outcome, the transaction id and the amount. The
        // browser's application id marks it as opened from a browser.
        Intent failure = new Intent(Intent.ACTION_VIEW, Uri.parse("https://studyhub.example/failure/TXN-WEB/amount/999"))
                .putExtra(Browser.EXTRA_APPLICATION_ID, "com.android.chrome");
        // The manifest must route this link to the payment screen. resolveActivity checks that
        // before the screen is built with the intent.
        assertEquals(SubscriptionPaymentActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(failure, 0).activityInfo.name);
        try (ActivityController<SubscriptionPaymentActivity> controller = Robolectric.buildActivity(SubscriptionPaymentActivity.class, failure).setup()) {
            assertEquals(View.VISIBLE, controller.get().findViewById(R.id.paymentFailure).getVisibility());
            TestServer.waitFor(() -> server.store.first("cancelled_payments", "OrderId", "TXN-WEB") != null);
        }
        // This copies the same intent with a success path for order 1, transaction TXN-OK and
        // amount 999.
        Intent success = new Intent(failure).setData(Uri.parse("https://studyhub.example/success/order/1/TXN-OK/amount/999"));
        server.store.first("users", "userId", "1").addProperty("name", "Asha V");
        try (ActivityController<SubscriptionPaymentActivity> controller = Robolectric.buildActivity(SubscriptionPaymentActivity.class, success).setup()) {
            assertEquals(View.VISIBLE, controller.get().findViewById(R.id.paymentSuccess).getVisibility());
            assertEquals("Amount: ₹999", text(controller.get().findViewById(R.id.tvSuccessAmount)));
            assertTrue(server.store.where("subscriptions", "userId", "1").isEmpty());
            // the user info it reloads (renamed on the server to see it arrive) keeps no membership
            UserSession session = new UserSession(controller.get());
            // The rename made on the server shows that the reload arrived; membership stays off
            // all the same.
            TestServer.waitFor(() -> "Asha V".equals(session.getUserData().getName()));
            assertFalse(session.getUserData().isSubscribed());
        }
    }

    @Test
    public void memberSeesValidityRenewCountdownAndClaimsReferral() {
        JsonObject membership = new JsonObject();
        membership.addProperty("userId", "1");
        // The membership ends ten days (10 × 86,400,000 ms) from now. Slightly less than that is
        // left once the countdown renders, so the test expects it to read 09 whole days.
        membership.addProperty("endMillis", System.currentTimeMillis() + 10 * 86_400_000L);
        server.store.insert("subscriptions", membership);
        try (ActivityController<SubscriptionPaymentActivity> controller = open()) {
            SubscriptionPaymentActivity activity = controller.get();
            assertTrue(text(activity.findViewById(R.id.tvValidMessage)).startsWith("Valid till "));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.renew).getVisibility());
            TestServer.waitFor(() -> text(activity.findViewById(R.id.tvDays)).startsWith("09 Days"));
            activity.findViewById(R.id.tvClaim).performClick();
            // Claiming the referral sends a referral_claims row for user 1.
            TestServer.waitFor(() -> !server.store.where("referral_claims", "userId", "1").isEmpty());
            activity.findViewById(R.id.tvRefer).performClick();
            // The share starts only after an asynchronous step, so the test waits for it to be
            // recorded before taking it.
            TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does.
            Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("&referrer=ASHA1"));
        }
    }

    /** Choosing a plan puts its price on the pay bar; the tap is saved as a page event. */
    @Test
    public void choosingPlanShowsItsPriceAndIsTracked() {
        try (ActivityController<SubscriptionPaymentActivity> controller = open()) {
            SubscriptionPaymentActivity activity = controller.get();
            // The monthly price is tapped where it sits on screen. The pay bar then shows ₹199,
            // and the started payment carries 199.0.
            tap(activity.findViewById(R.id.tvMonthlyPrice));
            assertEquals("₹199", text(activity.findViewById(R.id.tvPayNow)));
            // The plan choice is stored as a page event with the action type Sub_plan_monthly.
            TestServer.waitFor(() -> server.store.first("page_events", "actionType", "Sub_plan_monthly") != null);
            assertEquals(199.0, startPayment(activity).getDoubleExtra("finalAmount", 0), 0);
        }
    }

    @Test
    public void couponFromListLowersPricesInvalidCodeRefusedRemoveRestores() {
        try (ActivityController<SubscriptionPaymentActivity> controller = open()) {
            SubscriptionPaymentActivity activity = controller.get();
            activity.findViewById(R.id.tvApplyReferral).performClick();
            RecyclerView coupons = ShadowDialog.getLatestDialog().findViewById(R.id.rvCoupons);
            TestServer.waitFor(() -> coupons.getChildCount() > 0);
            // The first coupon in the dialog's list is applied.
            coupons.getChildAt(0).performClick();
            // That coupon takes ₹100 off both prices shown: the annual 999 becomes 899, and the
            // pay bar's total 1499 becomes 1399.
            TestServer.waitFor(() -> text(activity.findViewById(R.id.tvAnnualPrice)).equals("₹899"));
            assertEquals("₹1399", text(activity.findViewById(R.id.tvPayNow)));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.llCoupon).getVisibility());

            // Removing the coupon restores both prices and hides the coupon row, so the next
            // payment is back at the full 1499.
            activity.findViewById(R.id.tvRemoveCoupon).performClick();
            assertEquals("₹999", text(activity.findViewById(R.id.tvAnnualPrice)));
            assertEquals("₹1499", text(activity.findViewById(R.id.tvPayNow)));
            assertEquals(View.GONE, activity.findViewById(R.id.llCoupon).getVisibility());
            assertEquals(1499.0, startPayment(activity).getDoubleExtra("finalAmount", 0), 0);

            activity.findViewById(R.id.tvApplyReferral).performClick();
            Dialog entry = ShadowDialog.getLatestDialog();
            ((EditText) entry.findViewById(R.id.etCoupon)).setText("NOSUCHCODE");
            // An unknown code brings up a message dialog that calls it invalid, and the prices
            // stay unchanged.
            entry.findViewById(R.id.tvApplyCoupon).performClick();
            assertTrue(text(dialogWith(R.id.btnDismiss).findViewById(R.id.tvMessage)).contains("invalid"));
            assertEquals("₹999", text(activity.findViewById(R.id.tvAnnualPrice)));
        }
    }

    /** A gift code typed in makes the server record a membership, which the screen then shows. */
    @Test
    public void giftCodeAppliedMakesMember() {
        // This seeds an unused gift coupon worth 12 months.
        server.store.insert("coupons", new Gson().fromJson("{\"couponCode\":\"GIFT-ASHA-1\",\"currencyType\":\"INR\",\"isGift\":true,\"months\":12,\"used\":false}", JsonObject.class));
        try (ActivityController<SubscriptionPaymentActivity> controller = open()) {
            SubscriptionPaymentActivity activity = controller.get();
            activity.findViewById(R.id.tvApplyReferral).performClick();
            Dialog entry = ShadowDialog.getLatestDialog();
            ((EditText) entry.findViewById(R.id.etCoupon)).setText("GIFT-ASHA-1");
            entry.findViewById(R.id.tvApplyCoupon).performClick();
            // The confirmation dialog's positive button redeems the gift, and membership then
            // shows as a validity message.
            dialogWith(R.id.btnPositive).findViewById(R.id.btnPositive).performClick();
            TestServer.waitFor(() -> text(activity.findViewById(R.id.tvValidMessage)).startsWith("Valid till "));
            assertFalse(server.store.where("subscriptions", "userId", "1").isEmpty());
        }
    }

    @Test
    public void emoneyLowersPricesAndThePaidAmount() {
        // A balance of 50 for user 1 opens the annual price at 999 − 50 = 949 and the pay bar at
        // 1499 − 50 = 1449. The savings dialog shows the ₹50.
        server.store.first("users", "userId", "1").addProperty("emoney", 50);
        try (ActivityController<SubscriptionPaymentActivity> controller = open(intent(), "949")) {
            SubscriptionPaymentActivity activity = controller.get();
            assertEquals("₹1449", text(activity.findViewById(R.id.tvPayNow)));
            assertEquals("₹50", text(dialogWith(R.id.tvSavings).findViewById(R.id.tvCouponDiscount)));
            assertEquals(1449.0, startPayment(activity).getDoubleExtra("finalAmount", 0), 0);
        }
    }

    /** A payment's answer reaching the screen before its plans could load still shows the outcome. */
    @Test
    public void paymentAnswerShowsOutcomeWithoutLoadedPlans() {
        // Removing the first plans row keeps the plans from loading. The test therefore waits for
        // btnOk rather than using open's price wait.
        server.store.table("plans").remove(0);
        try (ActivityController<SubscriptionPaymentActivity> controller = Robolectric.buildActivity(SubscriptionPaymentActivity.class, intent()).setup()) {
            SubscriptionPaymentActivity activity = controller.get();
            TestServer.waitFor(() -> activity.findViewById(R.id.btnOk).getVisibility() == View.VISIBLE);
            // A result code other than RESULT_OK is expected to show the failure card, even though
            // no plans are loaded.
            activity.onActivityResult(100, 3, new Intent().putExtra("txnId", "TXN-F"));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.paymentFailure).getVisibility());
            // With the transaction recorded complete on the server, an OK result for it shows the
            // success card.
            server.store.insert("payments", new Gson().fromJson(
                    "{\"transactionId\":\"TXN-OK\",\"userId\":1,\"status\":\"complete\",\"amount\":\"999\",\"months\":12}", JsonObject.class));
            activity.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("txnId", "TXN-OK"));
            TestServer.waitFor(() -> activity.findViewById(R.id.paymentSuccess).getVisibility() == View.VISIBLE);
        }
    }

    /** A coupon over an e-money balance with paise shows its own off amount. */
    @Test
    public void couponOverDecimalEmoneyShowsItsOffAmount() {
        // The balance has a fractional part. The coupon's off amount must still show as its own
        // ₹100.
        server.store.first("users", "userId", "1").addProperty("emoney", 12.5);
        try (ActivityController<SubscriptionPaymentActivity> controller = open()) {
            SubscriptionPaymentActivity activity = controller.get();
            typeCode(activity, "SAVE100");
            assertEquals("Code SAVE100 applied!", text(dialogWith(R.id.tvCouponName).findViewById(R.id.tvCouponName)));
            assertEquals("₹100 off", text(activity.findViewById(R.id.tvCouponDetail)));
        }
    }

    @Test
    public void giftFormNeedsDetailsThenPaidGiftGivesCode() {
        try (ActivityController<SubscriptionPaymentActivity> controller = open()) {
            SubscriptionPaymentActivity activity = controller.get();
            activity.findViewById(R.id.tvGiftToSomeone).performClick();
            Dialog form = ShadowDialog.getLatestDialog();
            // Submitting an empty form is refused with a toast naming the first missing field.
            form.findViewById(R.id.submitButton).performClick();
            assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());
            ((EditText) form.findViewById(R.id.nameInput)).setText("Ravi");
            ((EditText) form.findViewById(R.id.emailInput)).setText("ravi@example.com");
            ((EditText) form.findViewById(R.id.phoneInput)).setText("5550100999");
            // A filled form starts the payment with the recipient's details in its extras.
            form.findViewById(R.id.submitButton).performClick();
            Intent started = paymentStarted(activity);
            assertEquals("ravi@example.com", started.getStringExtra("GiftEmail"));
            payPaid(activity, started);
            // The dialog shows the server's generated giftCode with a label and a trailing space.
            // That code is stored as a gift coupon, and the payer gains no membership.
            String code = text(dialogWith(R.id.giftCodeText).findViewById(R.id.giftCodeText));
            JsonObject gift = server.store.first("payments", "giftEmail", "ravi@example.com");
            assertEquals("Gifting code: " + gift.get("giftCode").getAsString() + " ", code);
            assertTrue(server.store.first("coupons", "couponCode", gift.get("giftCode").getAsString()).get("isGift").getAsBoolean());
            assertTrue(server.store.where("subscriptions", "userId", "1").isEmpty());
        }
    }

    @Test
    public void askSomeoneToPayGivesPaymentLink() {
        try (ActivityController<SubscriptionPaymentActivity> controller = open()) {
            SubscriptionPaymentActivity activity = controller.get();
            // Asking someone to pay creates a payment_links row. The dialog shows a pay URL that
            // ends in that row's key, and the row's PurchasedType is "4".
            activity.findViewById(R.id.tvAskToPay).performClick();
            String link = text(dialogWith(R.id.messageText).findViewById(R.id.messageText));
            JsonObject row = server.store.first("payment_links", "userId", "1");
            assertEquals("https://studyhub.example/pay/" + row.get("key").getAsString(), link);
            assertEquals("4", row.get("PurchasedType").getAsString());
        }
    }

    @Test
    public void helpProblemsAreSubmittedAndEmptyTextRefused() {
        try (ActivityController<SubscriptionPaymentActivity> controller = open()) {
            SubscriptionPaymentActivity activity = controller.get();
            activity.findViewById(R.id.tvContactUs).performClick();
            Dialog help = ShadowDialog.getLatestDialog();
            ((ListView) help.findViewById(R.id.lvOptions)).performItemClick(null, 3, 3);
            // Submitting with empty text is refused with a toast, and nothing is sent.
            help.findViewById(R.id.tvSubmitProblem).performClick();
            assertEquals("Please explain your problem", ShadowToast.getTextOfLatestToast());
            ((EditText) help.findViewById(R.id.etComment)).setText("The page does not load");
            // The free text is sent as the problem's textData.
            help.findViewById(R.id.tvSubmitProblem).performClick();
            TestServer.waitFor(() -> server.store.first("payment_problems", "textData", "The page does not load") != null);
            // a problem picked from the list of purchase problems
            activity.findViewById(R.id.tvContactUs).performClick();
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvOptions)).performItemClick(null, 0, 0);
            Dialog problems = ShadowDialog.getLatestDialog();
            ((ListView) problems.findViewById(R.id.lvOptions)).performItemClick(null, 3, 3);
            // A problem picked from the purchase list is sent with its fixed text, and the row's
            // stepOneValue is "1".
            problems.findViewById(R.id.tvSubmitProblem).performClick();
            TestServer.waitFor(() -> server.store.first("payment_problems", "textData", "The price is too high for me") != null);
            assertEquals("1", server.store.first("payment_problems", "textData", "The price is too high for me").get("stepOneValue").getAsString());
        }
    }

    /** Back on the help form's free text returns to the list of problems; back on the list closes it. */
    @Test
    public void backOnHelpFormReturnsToListThenCloses() {
        try (ActivityController<SubscriptionPaymentActivity> controller = open()) {
            SubscriptionPaymentActivity activity = controller.get();
            activity.findViewById(R.id.tvContactUs).performClick();
            Dialog help = ShadowDialog.getLatestDialog();
            ((ListView) help.findViewById(R.id.lvOptions)).performItemClick(null, 3, 3);
            // The first back press hides the form and shows the list again in the same dialog. The
            // second press closes it.
            pressBack(help);
            assertTrue(help.isShowing());
            assertEquals(View.VISIBLE, help.findViewById(R.id.lvOptions).getVisibility());
            pressBack(help);
            assertFalse(help.isShowing());
        }
    }

    /**
     * Both down and up are sent because a dialog acts on back at key-up. The looper is then idled
     * so any posted dismiss has run.
     */
    private static void pressBack(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void everyFifthBackPressAsksWhyAndSendsTheAnswer() {
        try (ActivityController<SubscriptionPaymentActivity> controller = open()) {
            SubscriptionPaymentActivity activity = controller.get();
            // The back counter is preset to 5, so this press asks why the user is leaving instead
            // of closing the screen.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("infinity_back_pressed", 5).apply();
            activity.onBackPressed();
            assertFalse(activity.isFinishing());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            // Choosing the first reason opens a dialog for the user's answer.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog answer = (AlertDialog) ShadowDialog.getLatestDialog();
            EditText input = answer.findViewById(R.id.etUserInput);
            answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // An empty answer sets an error on the input and keeps the screen open.
            assertNotNull(input.getError());
            assertFalse(activity.isFinishing());
            input.setText("Too costly for now");
            // A filled answer closes the screen and sends feedback whose message ends with the
            // typed text.
            answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(activity.isFinishing());
            TestServer.waitFor(() -> !server.store.where("feedback", "userId", "1").isEmpty());
            assertTrue(server.store.first("feedback", "userId", "1").get("message").getAsString().endsWith("Too costly for now"));
        }
    }

    @Test
    public void contactChannelsBankDetailsCallWhatsAppMail() throws Exception {
        try (ActivityController<SubscriptionPaymentActivity> controller = open()) {
            SubscriptionPaymentActivity activity = controller.get();
            // Problem 1 turns the dialog into bank details, and its submit button closes it.
            Dialog bank = pickProblem(activity, 1);
            assertEquals(activity.getString(R.string.bank_details), text(bank.findViewById(R.id.tvHeader)));
            assertEquals(View.VISIBLE, bank.findViewById(R.id.llBankDetails).getVisibility());
            bank.findViewById(R.id.tvSubmitProblem).performClick();
            assertFalse(bank.isShowing());
            // The call option on that dialog records a bank-transfer problem for user 1.
            pickProblem(activity, 1).findViewById(R.id.tvCallWhatsApp).performClick();
            TestServer.waitFor(() -> server.store.first("payment_problems", "textData", "I want to pay by bank transfer") != null);
            // Each contact channel is tried only after an app for its action and scheme is
            // installed, so the started intent resolves.
            installApp(Intent.ACTION_DIAL, "tel");
            // Problem 4 opens a dialog with a second call option.
            pickProblem(activity, 4);
            dialogWith(R.id.tvCall2).findViewById(R.id.tvCall2).performClick();
            assertEquals("tel:5550100123", shadowOf(activity).getNextStartedActivity().getDataString());
            installApp(Intent.ACTION_VIEW, "https");
            activity.findViewById(R.id.tvWhatsApp).performClick();
            assertEquals("https://api.whatsapp.com/send?phone=915550100100", shadowOf(activity).getNextStartedActivity().getDataString());
            installApp(Intent.ACTION_SENDTO, "mailto");
            activity.findViewById(R.id.tvMail).performClick();
            assertEquals("mailto:support@studyhub.example", shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }

    /** The other taps: more FAQ, the FAQ dialog's search, sharing the invite, the store link, the slider, Continue. */
    @Test
    public void faqSearchInviteStoreLinkSliderAndContinue() throws Exception {
        // The user's code is set on the server so the invite link can end with it.
        server.store.first("users", "userId", "1").addProperty("couponCode", "ASHA1");
        try (ActivityController<SubscriptionPaymentActivity> controller = open(intent().putExtra("catId", "20"), "999")) {
            SubscriptionPaymentActivity activity = controller.get();
            ExpandableListView faq = activity.findViewById(R.id.elvFrequentQuestions);
            // The FAQ starts with 6 groups, and "view more" adds one.
            assertEquals(6, faq.getExpandableListAdapter().getGroupCount());
            activity.findViewById(R.id.cvViewmore1).performClick();
            assertEquals(7, faq.getExpandableListAdapter().getGroupCount());
            activity.findViewById(R.id.tvContactUs).performClick();
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvOptions)).performItemClick(null, 2, 2);
            // Item 2 of the help list opens a searchable FAQ dialog. Typing "pay" filters it down
            // to one matching question.
            Dialog faqDialog = dialogWith(R.id.etSearch);
            ((EditText) faqDialog.findViewById(R.id.etSearch)).setText("pay");
            ExpandableListView found = faqDialog.findViewById(R.id.elvFrequentQuestions);
            assertEquals(1, found.getExpandableListAdapter().getGroupCount());
            assertEquals("How do I pay?", found.getExpandableListAdapter().getGroup(0));

            activity.findViewById(R.id.tvShare1).performClick();
            // The invite share intent sits inside the chooser, and its text ends with the invite
            // set to the user's code.
            Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Subscription?invite=ASHA1"));
            installApp(Intent.ACTION_VIEW, "https");
            // Problem 2 shows the extra-charges note and opens the store link.
            assertEquals(View.VISIBLE, pickProblem(activity, 2).findViewById(R.id.tvExtraCharges).getVisibility());
            assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://www.amazon.in/"));

            ViewPager slider = activity.findViewById(R.id.viewPager);
            // After 4 seconds of main-looper time the slider has moved to page 1, and the matching
            // dot turns red.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertEquals(1, slider.getCurrentItem());
            LinearLayout dots = activity.findViewById(R.id.layoutDots);
            assertEquals(ContextCompat.getColor(activity, R.color.red), ((TextView) dots.getChildAt(1)).getCurrentTextColor());

            // Continue finishes the screen with RESULT_OK.
            activity.findViewById(R.id.btnContinue).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertTrue(activity.isFinishing());
        }
    }

    /**
     * This opens the code entry dialog, types the code and applies it. Callers then read the reply
     * dialog with dialogWith.
     */
    private static void typeCode(SubscriptionPaymentActivity activity, String code) {
        activity.findViewById(R.id.tvApplyReferral).performClick();
        Dialog entry = ShadowDialog.getLatestDialog();
        ((EditText) entry.findViewById(R.id.etCoupon)).setText(code);
        entry.findViewById(R.id.tvApplyCoupon).performClick();
    }

    /** Another user's own code is a referral worth the plan's invite amount; one's own code is refused. */
    @Test
    public void friendsCodeAppliesAsReferralOwnCodeRefused() {
        // User 2 exists, so its code counts as a referral from another user.
        server.store.insert("users", new Gson().fromJson("{\"userId\":2,\"name\":\"Ravi Kumar\",\"email\":\"ravi@example.com\"}", JsonObject.class));
        try (ActivityController<SubscriptionPaymentActivity> controller = open()) {
            SubscriptionPaymentActivity activity = controller.get();
            // User 1's own code, even typed in lower case, is refused as invalid.
            typeCode(activity, "asha1");
            assertTrue(text(dialogWith(R.id.btnDismiss).findViewById(R.id.tvMessage)).contains("invalid"));
            // Another user's code is matched regardless of case and shown in upper case. It takes
            // the plan's invite amount, 20, off the annual price (999 becomes 979), and the
            // applied coupon records user 2 as the referrer.
            typeCode(activity, "ravi2");
            assertEquals("Code RAVI2 applied!", text(dialogWith(R.id.tvCouponName).findViewById(R.id.tvCouponName)));
            assertEquals("₹979", text(activity.findViewById(R.id.tvAnnualPrice)));
            assertEquals("₹20 off", text(activity.findViewById(R.id.tvCouponDetail)));
            assertEquals("2", server.store.first("applied_coupons", "userId", "1").get("referrerId").getAsString());
        }
    }
}
