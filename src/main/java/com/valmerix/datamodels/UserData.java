/*
 * Holds the signed-in user's profile and session values parsed by Gson, and is Serializable so it
 * can be stored or passed whole. Fields are declared between the getters but form one flat set of
 * keys. Only the subscription flag, coupon code and password flag have setters, and they change
 * this object alone.
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserData implements Serializable {

    @SerializedName("userId")
    @Expose
    private long userId;
    /**
     * Session token from the reply; with no setter it changes only through a new parse.
     */
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("email")
    @Expose
    private String email;
    /**
     * False when the key is missing; setSubscribed() overwrites it locally.
     */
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

    /**
     * Key isMobileVerified fills mobileVerified; the is prefix lives only in the JSON key and the
     * getter.
     */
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

    /**
     * Key isPasswordSet fills passwordSet; setPasswordSet() can flip it after parsing.
     */
    @SerializedName("isPasswordSet")
    @Expose
    private boolean passwordSet;
    /**
     * Level as parsed; ProfileFragment shows a stored user_level preference first and falls back
     * to this.
     */
    @SerializedName("level")
    @Expose
    private int level;
    @SerializedName("about")
    @Expose
    private String about;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("designation")
    @Expose
    private String designation;
    @SerializedName("institution")
    @Expose
    private String institution;
    /**
     * Picture address; getSImage() turns a missing value into an empty string, so callers can test
     * its text without a null check.
     */
    @SerializedName("sImage")
    @Expose
    private String sImage;
    @SerializedName("following")
    @Expose
    private int following;
    @SerializedName("userGroup")
    @Expose
    private String userGroup;

    public boolean isPasswordSet() {
        return passwordSet;
    }

    public void setPasswordSet(boolean passwordSet) {
        this.passwordSet = passwordSet;
    }

    public int getLevel() {
        return level;
    }

    public String getAbout() {
        return about;
    }

    public String getCity() {
        return city;
    }

    public String getDesignation() {
        return designation;
    }

    public String getInstitution() {
        return institution;
    }

    /** The profile picture's address; a default picture's name holds "mdefault" or "fdefault". */
    public String getSImage() {
        return sImage == null ? "" : sImage;
    }

    public int getFollowing() {
        return following;
    }

    public String getUserGroup() {
        return userGroup;
    }
}
