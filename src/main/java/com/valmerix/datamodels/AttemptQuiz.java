/*
 * Gson fills this from the server's test JSON, and every field is then only read through its
 * getter. Serializable lets the whole test be written through Java serialization, which needs
 * Question to be Serializable too, as it is.
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A test to attempt: a quiz (questions, its time left, the attempt limit) or a topic or dynamic
 * test (ques).
 */
public class AttemptQuiz implements Serializable {

    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * Only one of questions and ques is expected to arrive; the other stays null, so callers check
     * which list they got.
     */
    @SerializedName("questions")
    @Expose
    private List<Question> questions;
    @SerializedName("ques")
    @Expose
    private List<Question> ques;
    @SerializedName("attemptLimit")
    @Expose
    private int attemptLimit;
    @SerializedName("attemptMessage")
    @Expose
    private String attemptMessage;
    /**
     * A double, so a fractional count of seconds survives parsing; a missing key reads as 0.
     */
    @SerializedName("remainingSeconds")
    @Expose
    private double remainingSeconds;
    /**
     * Held as text, not boolean, so callers compare the string as the server sent it.
     */
    @SerializedName("isUseCalculator")
    @Expose
    private String isUseCalculator;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public List<Question> getQues() {
        return ques;
    }

    public int getAttemptLimit() {
        return attemptLimit;
    }

    public String getAttemptMessage() {
        return attemptMessage;
    }

    public double getRemainingSeconds() {
        return remainingSeconds;
    }

    public String getIsUseCalculator() {
        return isUseCalculator;
    }
}
