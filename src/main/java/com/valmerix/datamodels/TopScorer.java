/*
 * Gson model of one leaderboard row, read-only after parsing and Serializable for passing between
 * screens.
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user ranked by score on a quiz: rank, name and score.
 */
public class TopScorer implements Serializable {

    @SerializedName("userId")
    @Expose
    private long userId;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * A double, so fractional scores survive; a missing key leaves score and rank at 0.
     */
    @SerializedName("score")
    @Expose
    private double score;
    @SerializedName("rank")
    @Expose
    private int rank;

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public double getScore() {
        return score;
    }

    public int getRank() {
        return rank;
    }
}
