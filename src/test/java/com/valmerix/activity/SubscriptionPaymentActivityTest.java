package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valmerix.TestServer;
import com.valmerix.billing.BillingStandIn;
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

@RunWith(RobolectricTestRunner.class)
public class SubscriptionPaymentActivityTest {

    private ApiServer server;

    @Before
    public void signIn() {
        server = TestServer.start();
        // The app's AppEventsLogger needs the Facebook SDK set up, which the AAR's init provider
        // does on a device; auto-init (and with it the SDK's own server calls) stays off.
        FacebookSdk.setApplicationId("0");
        FacebookSdk.setClientToken("0");
        FacebookSdk.setAutoInitEnabled(false);
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        new UserSession(RuntimeEnvironment.getApplication()).setUserData(new Gson().fromJson(
                "{\"userId\":1,\"token\":\"token-asha\",\"name\":\"Asha Verma\",\"email\":\"asha@example.com\"}", UserData.class));
    }

    private ActivityController<SubscriptionPaymentActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscriptionPaymentActivity.class)
                .putExtra("catId", "0").putExtra("catName", "Class 6").putExtra("source", "test");
        ActivityController<SubscriptionPaymentActivity> controller = Robolectric.buildActivity(SubscriptionPaymentActivity.class, intent).setup();
        TextView annual = controller.get().findViewById(R.id.tvAnnualPrice);
        TestServer.waitFor(() -> annual.getText().toString().contains("999"));
        return controller;
    }

    /** Pay: the payment screen hands the payment to the gateway and gives its answer back. */
    private void pay(SubscriptionPaymentActivity activity) {
        activity.findViewById(R.id.cvProceedToPay).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PaymentOptionActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<PaymentOptionActivity> payment = Robolectric.buildActivity(PaymentOptionActivity.class, started).setup();
        shadowOf(activity).receiveResult(started, shadowOf(payment.get()).getResultCode(), shadowOf(payment.get()).getResultIntent());
    }

    @Test
    public void opensWithPlansOfNonMember() {
        try (ActivityController<SubscriptionPaymentActivity> controller = open()) {
            SubscriptionPaymentActivity activity = controller.get();
            assertEquals(View.GONE, activity.findViewById(R.id.llSuccessMessage).getVisibility());
            assertTrue(((TextView) activity.findViewById(R.id.tvUserJoined)).getText().toString().contains("12"));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.llTimer).getVisibility());
        }
    }

    @Test
    public void unpaidPaymentShowsFailureAndIsReported() {
        try (ActivityController<SubscriptionPaymentActivity> controller = open()) {
            SubscriptionPaymentActivity activity = controller.get();
            pay(activity);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.paymentFailure).getVisibility());
            TestServer.waitFor(() -> !server.store.where("cancelled_payments", "userId", "1").isEmpty());
            assertEquals("Transaction Failed", server.store.first("cancelled_payments", "userId", "1").get("Message").getAsString());
            assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("failed_status", false));
            assertTrue(server.store.where("subscriptions", "userId", "1").isEmpty());
        }
    }

    @Test
    public void paidPaymentRecordedByServerMakesMember() {
        try (ActivityController<SubscriptionPaymentActivity> controller = open()) {
            SubscriptionPaymentActivity activity = controller.get();
            BillingStandIn.answerPaidOnceForTest();
            activity.findViewById(R.id.cvProceedToPay).performClick();
            Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
            ActivityController<PaymentOptionActivity> payment = Robolectric.buildActivity(PaymentOptionActivity.class, started).setup();
            Intent result = shadowOf(payment.get()).getResultIntent();
            assertEquals(Activity.RESULT_OK, shadowOf(payment.get()).getResultCode());
            JsonObject record = new JsonObject();
            record.addProperty("transactionId", result.getStringExtra("txnId"));
            record.addProperty("userId", 1);
            record.addProperty("status", "complete");
            record.addProperty("amount", "999");
            record.addProperty("months", 12);
            server.store.insert("payments", record);
            shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
            TestServer.waitFor(() -> activity.findViewById(R.id.paymentSuccess).getVisibility() == View.VISIBLE);
            assertFalse(server.store.where("subscriptions", "userId", "1").isEmpty());
        }
    }
}
