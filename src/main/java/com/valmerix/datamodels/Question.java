/*
 * Gson fills the question text, options, key and marks from the test JSON, while state, score and
 * answerString also change on the device as the user works through the test. answerString starts
 * as "" and both setters keep it non-null: markAnswer stores the option as given and
 * editTextAnswer trims typed text, so "  42 " is saved as "42". setScore only stores a result the
 * caller has computed.
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One question of a test. answerType 1-2 pick an option (answer is the option's letter), 3-5
 * take a typed answer. answerString is the answer chosen on the device, userAnswer the one the
 * server holds. state: 99999 not yet shown, 9 seen, 99 answered, 999 marked and answered,
 * 9999 marked, 5 correct, 55 incorrect.
 */
public class Question implements Serializable {

    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("question")
    @Expose
    private String question;
    @SerializedName("options")
    @Expose
    private List<String> options;
    @SerializedName("answer")
    @Expose
    private String answer;
    @SerializedName("userAnswer")
    @Expose
    private String userAnswer;
    /**
     * marks and negative are strings, so a caller parses them before adding or subtracting.
     */
    @SerializedName("marks")
    @Expose
    private String marks;
    @SerializedName("negative")
    @Expose
    private String negative;
    @SerializedName("section")
    @Expose
    private String section;
    @SerializedName("answerType")
    @Expose
    private int answerType;
    /**
     * The default applies to a new object and to JSON that omits state, since Gson runs field
     * initialisers through the implicit no-argument constructor.
     */
    @SerializedName("state")
    @Expose
    private int state = 99999;
    @SerializedName("score")
    @Expose
    private double score;
    @SerializedName("answerString")
    @Expose
    private String answerString = "";

    public long getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public List<String> getOptions() {
        return options;
    }

    public String getAnswer() {
        return answer;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public String getMarks() {
        return marks;
    }

    public String getNegative() {
        return negative;
    }

    public String getSection() {
        return section;
    }

    public int getAnswerType() {
        return answerType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getAnswerString() {
        // A JSON null can still reach the field through Gson, so the getter maps it to "" as well.
        return answerString == null ? "" : answerString;
    }

    /** Chooses an option (answer types 1-2). */
    public void markAnswer(String option) {
        // Not trimmed, unlike typed answers, so the option text is kept exactly as given.
        answerString = option == null ? "" : option;
    }

    /** Sets a typed answer (answer types 3-5). */
    public void editTextAnswer(String text) {
        answerString = text == null ? "" : text.trim();
    }
}
