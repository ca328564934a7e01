/*
 * Gson model of one day's entry in the weekly streak; the date and the read time both arrive as
 * Strings, so callers parse them before use.
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One day of this week: its date (yyyy-MM-dd) and read time in seconds.
 */
public class WeeklyStreak implements Serializable {

    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("readTime")
    @Expose
    private String readTime;

    public String getDate() {
        return date;
    }

    public String getReadTime() {
        return readTime;
    }
}
