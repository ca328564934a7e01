/*
 * Gson model of the reply after a payment, read-only once parsed: whether it was a gift,
 * completion status, amount, and the recipient and coupon details that go with a gift.
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The server's record of a finished payment (FetchGiftCouponAfterPaymentSuccess).
 */
public class TransactionStatusModel {

    @SerializedName("isGift")
    @Expose
    private boolean isGift;
    /**
     * Completion comes as a String, not a boolean, so callers compare its text; null when absent.
     */
    @SerializedName("ispaymentComplete")
    @Expose
    private String ispaymentComplete;
    @SerializedName("amount")
    @Expose
    private String amount;
    /**
     * The giftSub fields hold the gift's recipient and coupon; nothing here sets them after
     * parsing.
     */
    @SerializedName("giftSubName")
    @Expose
    private String giftSubName;
    @SerializedName("giftSubEmailId")
    @Expose
    private String giftSubEmailId;
    @SerializedName("giftSubphn")
    @Expose
    private String giftSubphn;
    @SerializedName("giftSubCoupon")
    @Expose
    private String giftSubCoupon;
    @SerializedName("subscriptionPageLink")
    @Expose
    private String subscriptionPageLink;

    /**
     * Returns the boolean field isGift; false when the key was missing.
     */
    public boolean getIsGift() {
        return isGift;
    }

    public String getIspaymentComplete() {
        return ispaymentComplete;
    }

    public String getAmount() {
        return amount;
    }

    public String getGiftSubName() {
        return giftSubName;
    }

    public String getGiftSubEmailId() {
        return giftSubEmailId;
    }

    public String getGiftSubphn() {
        return giftSubphn;
    }

    public String getGiftSubCoupon() {
        return giftSubCoupon;
    }

    public String getSubscriptionPageLink() {
        return subscriptionPageLink;
    }
}
