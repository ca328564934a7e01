/*
 * Read-only figures Gson fills from a practice result: rank out of totalAttempt, and percentile as
 * text. For rank 3 of 40 attempts, getRank gives 3 and getTotalAttempt 40, while the percentile
 * string is left for the caller to show or parse.
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Where a practice score stands among the quiz's attempts.
 */
public class QuizResultPractiseStats implements Serializable {

    @SerializedName("rank")
    @Expose
    private int rank;
    @SerializedName("totalAttempt")
    @Expose
    private int totalAttempt;
    @SerializedName("percentile")
    @Expose
    private String percentile;

    public int getRank() {
        return rank;
    }

    public int getTotalAttempt() {
        return totalAttempt;
    }

    public String getPercentile() {
        return percentile;
    }
}
