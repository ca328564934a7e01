package com.valmerix.billing;

/**
 * STAND-IN for the payment gateway that PaymentOptionActivity hands a payment to (the real
 * gateway cannot run here). It takes no money and never answers paid on its own: a payment is
 * FAILED (the gateway's other unpaid answer, CANCELLED, comes when the payer backs out, which
 * this stand-in has no screen for). No key, date or setting changes that. Only a
 * test may call {@link #answerPaidOnceForTest()}, which makes the next payment answer PAID.
 */
public final class BillingStandIn {

    public enum Outcome { PAID, FAILED, CANCELLED }

    private static boolean paidOnce;

    private BillingStandIn() {
    }

    /** Hands a payment of the given amount to the gateway and gives its outcome. */
    public static synchronized Outcome pay(String transactionId, double amount) {
        if (paidOnce) {
            paidOnce = false;
            return Outcome.PAID;
        }
        return Outcome.FAILED;
    }

    /** For tests only: the next payment answers PAID. */
    public static synchronized void answerPaidOnceForTest() {
        paidOnce = true;
    }
}
