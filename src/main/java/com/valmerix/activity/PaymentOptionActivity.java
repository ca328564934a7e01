/*
 * Completes a payment without showing any screen. onCreate makes a transaction id and passes it,
 * with the "finalAmount" extra, to BillingStandIn.pay. finishWith then turns the outcome into a
 * result code and finishes at once.
 */
package com.valmerix.activity;

import android.content.Intent;
import android.os.Bundle;

import com.valmerix.billing.BillingStandIn;

/**
 * Shortest form of the payment screen: it opens with the plan's extras, hands the payment to the
 * billing gateway and returns the outcome to the caller (RESULT_OK paid, 3 failed,
 * RESULT_CANCELED cancelled) with the transaction id in "txnId".
 */
public class PaymentOptionActivity extends BaseActivity {

    /**
     * A custom result code beside RESULT_OK (-1) and RESULT_CANCELED (0), used for any outcome
     * that is neither PAID nor CANCELLED.
     */
    static final int RESULT_FAILED = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Example: a start at 1700000000000 ms gives "TXN1700000000000"; a missing amount extra is
        // read as 0.
        String transactionId = "TXN" + System.currentTimeMillis();
        double amount = getIntent().getDoubleExtra("finalAmount", 0);
        BillingStandIn.Outcome outcome = BillingStandIn.pay(transactionId, amount);
        finishWith(outcome, transactionId);
    }

    private void finishWith(BillingStandIn.Outcome outcome, String transactionId) {
        Intent data = new Intent();
        data.putExtra("txnId", transactionId);
        setResult(outcome == BillingStandIn.Outcome.PAID ? RESULT_OK
                : outcome == BillingStandIn.Outcome.CANCELLED ? RESULT_CANCELED : RESULT_FAILED, data);
        finish();
    }
}
