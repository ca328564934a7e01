/*
 * Gson reads the referral reply into this object and its nested InfinityOfferPrice. Callers check
 * codeApplied or giftSubCodeApplied, show message, and then read the prices from
 * getInfinityOfferPrice, which is null when the reply has no infinityOfferPrice key. Base prices
 * and discounts are doubles, while the final prices after e-money arrive as strings.
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The answer to ApplyReferral: whether the code was taken and the plan prices after it.
 */
public class ReferralData {

    @SerializedName("isGiftSubCodeApplied")
    @Expose
    private boolean giftSubCodeApplied;
    @SerializedName("isCodeApplied")
    @Expose
    private boolean codeApplied;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("infinityOfferPrice")
    @Expose
    private InfinityOfferPrice infinityOfferPrice;

    public boolean isGiftSubCodeApplied() {
        return giftSubCodeApplied;
    }

    public boolean isCodeApplied() {
        return codeApplied;
    }

    public String getMessage() {
        return message;
    }

    public InfinityOfferPrice getInfinityOfferPrice() {
        return infinityOfferPrice;
    }

    /**
     * Holds the plan prices after the code; every field is read-only, and a key missing from JSON
     * reads as 0 or null.
     */
    public static class InfinityOfferPrice {
        @SerializedName("yearlyMinPayAmount")
        @Expose
        private double yearlyMinPayAmount;
        @SerializedName("monthlyprice")
        @Expose
        private double monthlyprice;
        @SerializedName("yearlyprice")
        @Expose
        private double yearlyprice;
        @SerializedName("biyearlyprice")
        @Expose
        private double biyearlyprice;
        /**
         * The coupon's own yearly discount and the total come separately; nothing here adds them
         * or checks one against the other.
         */
        @SerializedName("yearlyCouponDiscount")
        @Expose
        private double yearlyCouponDiscount;
        @SerializedName("yearlyTotalDiscount")
        @Expose
        private double yearlyTotalDiscount;
        /**
         * The final prices are strings, so they are shown or parsed as text, and a missing one is
         * null rather than 0.
         */
        @SerializedName("finalMonthlyPriceAfterUseEmoney")
        @Expose
        private String finalMonthlyPriceAfterUseEmoney;
        @SerializedName("finalYearlyPriceAfterUseEmoney")
        @Expose
        private String finalYearlyPriceAfterUseEmoney;
        @SerializedName("finalBiYearlyPriceAfterUseEmoney")
        @Expose
        private String finalBiYearlyPriceAfterUseEmoney;

        public double getYearlyMinPayAmount() {
            return yearlyMinPayAmount;
        }

        public double getMonthlyprice() {
            return monthlyprice;
        }

        public double getYearlyprice() {
            return yearlyprice;
        }

        public double getBiyearlyprice() {
            return biyearlyprice;
        }

        public double getYearlyCouponDiscount() {
            return yearlyCouponDiscount;
        }

        public double getYearlyTotalDiscount() {
            return yearlyTotalDiscount;
        }

        public String getFinalMonthlyPriceAfterUseEmoney() {
            return finalMonthlyPriceAfterUseEmoney;
        }

        public String getFinalYearlyPriceAfterUseEmoney() {
            return finalYearlyPriceAfterUseEmoney;
        }

        public String getFinalBiYearlyPriceAfterUseEmoney() {
            return finalBiYearlyPriceAfterUseEmoney;
        }
    }
}
