/*
 * Holds a coupon code and the fixed amount it takes off; both come from JSON through Gson, and
 * nothing in this class applies the discount.
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Coupon {

    @SerializedName("couponCode")
    @Expose
    private String couponCode;
    @SerializedName("fixedDiscountAmount")
    @Expose
    private double fixedDiscountAmount;

    public String getCouponCode() {
        return couponCode;
    }

    public double getFixedDiscountAmount() {
        return fixedDiscountAmount;
    }
}
