package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserData implements Serializable {

    @SerializedName("userId")
    @Expose
    private long userId;
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("isSubscribed")
    @Expose
    private boolean isSubscribed;
    @SerializedName("showCourses")
    @Expose
    private boolean showCourses;
    @SerializedName("newUser")
    @Expose
    private boolean newUser;

    public long getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    @SerializedName("isMobileVerified")
    @Expose
    private boolean mobileVerified;
    @SerializedName("couponCode")
    @Expose
    private String couponCode;

    public boolean isMobileVerified() {
        return mobileVerified;
    }

    public void setSubscribed(boolean subscribed) {
        this.isSubscribed = subscribed;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public boolean isShowCourses() {
        return showCourses;
    }

    public boolean isNewUser() {
        return newUser;
    }
}
