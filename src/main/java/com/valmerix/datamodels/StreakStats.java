/*
 * Holds the user's learning totals as parsed from a JSON reply by Gson: each key named in
 * @SerializedName fills the field below it, and the getters only read them back. Every value is a
 * String, so callers parse numbers themselves and get null when a key was missing.
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user's learning totals: read time in seconds, streaks and days, documents read and tests taken.
 */
public class StreakStats implements Serializable {

    /**
     * A String like every total here; parse it before adding or formatting.
     */
    @SerializedName("totalReadTime")
    @Expose
    private String totalReadTime;
    @SerializedName("longestStreakCount")
    @Expose
    private String longestStreakCount;
    @SerializedName("totalLearningDays")
    @Expose
    private String totalLearningDays;
    @SerializedName("docCount")
    @Expose
    private String docCount;
    @SerializedName("testCount")
    @Expose
    private String testCount;
    @SerializedName("streakCount")
    @Expose
    private String streakCount;

    public String getTotalReadTime() {
        return totalReadTime;
    }

    public String getLongestStreakCount() {
        return longestStreakCount;
    }

    public String getTotalLearningDays() {
        return totalLearningDays;
    }

    public String getDocCount() {
        return docCount;
    }

    public String getTestCount() {
        return testCount;
    }

    public String getStreakCount() {
        return streakCount;
    }
}
