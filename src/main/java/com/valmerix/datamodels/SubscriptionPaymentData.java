/*
 * Carries everything the subscription page needs from one JSON reply parsed by Gson: each plan's
 * price in several forms, e-money totals, offer and message texts, end dates, a countdown and the
 * category's courses. Base and showing amounts come as doubles, but the post-e-money totals come
 * as Strings, so the two kinds cannot be compared without parsing. Only the three base amounts
 * have setters; all else is read as received. Keys absent from the reply leave numbers at 0,
 * booleans false and references null.
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The subscription page (GetSubscriptionDetails): plan prices, offers, contact numbers, the
 * category's courses and whether the user is already a member.
 */
public class SubscriptionPaymentData {

    /**
     * Base prices of the one-month, one-year and bi-yearly plans; these three are the only fields
     * a caller can overwrite after parsing.
     */
    @SerializedName("oneMonthAmount")
    @Expose
    private double oneMonthAmount;
    @SerializedName("oneYearAmount")
    @Expose
    private double oneYearAmount;
    @SerializedName("biYearlySubscriptionAmount")
    @Expose
    private double biYearlySubscriptionAmount;
    /**
     * A second double per plan, held apart from the base amount; the class keeps no link between
     * the two, and these have no setters.
     */
    @SerializedName("oneMonthShowingAmount")
    @Expose
    private double oneMonthShowingAmount;
    @SerializedName("oneYearShowingAmount")
    @Expose
    private double oneYearShowingAmount;
    @SerializedName("biYearlySubscriptionShowingAmount")
    @Expose
    private double biYearlySubscriptionShowingAmount;
    /**
     * Per-plan prices after e-money, kept as Strings rather than doubles, so they need parsing
     * before any arithmetic or comparison with the amounts above.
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
    @SerializedName("totalEmoney")
    @Expose
    private String totalEmoney;
    /**
     * Currency symbol and type arrive with the reply; no formatting is done here.
     */
    @SerializedName("showCurrencySymbol")
    @Expose
    private String showCurrencySymbol;
    @SerializedName("showCurrencyType")
    @Expose
    private String showCurrencyType;
    @SerializedName("catId")
    @Expose
    private int catId;
    @SerializedName("catName")
    @Expose
    private String catName;
    @SerializedName("contactNumber")
    @Expose
    private String contactNumber;
    @SerializedName("whatsAppNumber")
    @Expose
    private String whatsAppNumber;
    @SerializedName("referralCode")
    @Expose
    private String referralCode;
    @SerializedName("inviteAmount")
    @Expose
    private String inviteAmount;
    @SerializedName("whatYouGet")
    @Expose
    private List<String> whatYouGet;
    @SerializedName("catCourseElasticList")
    @Expose
    private ArrayList<Course> catCourseElasticList;
    @SerializedName("monthlyOffer")
    @Expose
    private String monthlyOffer;
    @SerializedName("yearlyOffer")
    @Expose
    private String yearlyOffer;
    /**
     * Per-plan texts: monthly, yearly and bi-yearly each have a type message and a message, and
     * bi-yearly also has a second line.
     */
    @SerializedName("monthlySTypeMessage")
    @Expose
    private String monthlySTypeMessage;
    @SerializedName("yearlySTypeMessage")
    @Expose
    private String yearlySTypeMessage;
    @SerializedName("biyearlySTypeMessage")
    @Expose
    private String biyearlySTypeMessage;
    @SerializedName("monthlyMessage")
    @Expose
    private String monthlyMessage;
    @SerializedName("yearlyMessage")
    @Expose
    private String yearlyMessage;
    @SerializedName("biyearlyMessage")
    @Expose
    private String biyearlyMessage;
    @SerializedName("biyearlyMessageLine2")
    @Expose
    private String biyearlyMessageLine2;
    /**
     * End dates stay unparsed Strings in whatever form the reply sent.
     */
    @SerializedName("monthlyEndDate")
    @Expose
    private String monthlyEndDate;
    @SerializedName("yearlyEndDate")
    @Expose
    private String yearlyEndDate;
    @SerializedName("biYearlyEndDate")
    @Expose
    private String biYearlyEndDate;
    @SerializedName("subscriptionEndDate")
    @Expose
    private String subscriptionEndDate;
    /**
     * A count, 0 when the key is missing.
     */
    @SerializedName("joinedInLastOneHour")
    @Expose
    private int joinedInLastOneHour;
    /**
     * Countdown length in seconds as a long, read together with isShowTimer().
     */
    @SerializedName("remainingSeconds")
    @Expose
    private long remainingSeconds;
    /**
     * The JSON key carries the is prefix while the field does not; isShowTimer() restores it.
     * Renaming the field is harmless as long as the SerializedName stays.
     */
    @SerializedName("isShowTimer")
    @Expose
    private boolean showTimer;
    /**
     * Same pattern: key isAlreadySubscribed fills field alreadySubscribed; false when the key is
     * missing.
     */
    @SerializedName("isAlreadySubscribed")
    @Expose
    private boolean alreadySubscribed;

    public double getOneMonthAmount() {
        return oneMonthAmount;
    }

    /**
     * Overwrites only the parsed base price; this plan's showing amount and final price stay as
     * they were.
     */
    public void setOneMonthAmount(double oneMonthAmount) {
        this.oneMonthAmount = oneMonthAmount;
    }

    public double getOneYearAmount() {
        return oneYearAmount;
    }

    public void setOneYearAmount(double oneYearAmount) {
        this.oneYearAmount = oneYearAmount;
    }

    public double getBiYearlySubscriptionAmount() {
        return biYearlySubscriptionAmount;
    }

    public void setBiYearlySubscriptionAmount(double biYearlySubscriptionAmount) {
        this.biYearlySubscriptionAmount = biYearlySubscriptionAmount;
    }

    public double getOneMonthShowingAmount() {
        return oneMonthShowingAmount;
    }

    public double getOneYearShowingAmount() {
        return oneYearShowingAmount;
    }

    public double getBiYearlySubscriptionShowingAmount() {
        return biYearlySubscriptionShowingAmount;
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

    public String getTotalEmoney() {
        return totalEmoney;
    }

    public String getShowCurrencySymbol() {
        return showCurrencySymbol;
    }

    public String getShowCurrencyType() {
        return showCurrencyType;
    }

    public int getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getWhatsAppNumber() {
        return whatsAppNumber;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getInviteAmount() {
        return inviteAmount;
    }

    /**
     * Returns the field as is, null when the key was missing, so callers check before iterating.
     */
    public List<String> getWhatYouGet() {
        return whatYouGet;
    }

    /**
     * On the first call with no parsed list, creates an empty one and stores it, so every later
     * call returns that same list and items added to it stay.
     */
    public ArrayList<Course> getCatCourseElasticList() {
        if (catCourseElasticList == null) {
            catCourseElasticList = new ArrayList<>();
        }
        return catCourseElasticList;
    }

    public String getMonthlyOffer() {
        return monthlyOffer;
    }

    public String getYearlyOffer() {
        return yearlyOffer;
    }

    public String getMonthlySTypeMessage() {
        return monthlySTypeMessage;
    }

    public String getYearlySTypeMessage() {
        return yearlySTypeMessage;
    }

    public String getBiyearlySTypeMessage() {
        return biyearlySTypeMessage;
    }

    public String getMonthlyMessage() {
        return monthlyMessage;
    }

    public String getYearlyMessage() {
        return yearlyMessage;
    }

    public String getBiyearlyMessage() {
        return biyearlyMessage;
    }

    public String getBiyearlyMessageLine2() {
        return biyearlyMessageLine2;
    }

    public String getMonthlyEndDate() {
        return monthlyEndDate;
    }

    public String getYearlyEndDate() {
        return yearlyEndDate;
    }

    public String getBiYearlyEndDate() {
        return biYearlyEndDate;
    }

    public String getSubscriptionEndDate() {
        return subscriptionEndDate;
    }

    public int getJoinedInLastOneHour() {
        return joinedInLastOneHour;
    }

    public long getRemainingSeconds() {
        return remainingSeconds;
    }

    public boolean isShowTimer() {
        return showTimer;
    }

    public boolean isAlreadySubscribed() {
        return alreadySubscribed;
    }
}
