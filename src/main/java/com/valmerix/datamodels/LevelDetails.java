/*
 * Gson fills these four counts from the user's stats reply, and the getters return them unchanged.
 * Nothing here works out the level from the counts, so level is taken as the server sent it.
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user's level and the counts it grows from: documents and videos read, tests attempted and
 * correct answers.
 */
public class LevelDetails implements Serializable {

    @SerializedName("level")
    @Expose
    private int level;
    /**
     * conRead covers documents and videos together, so it can't be split by kind here.
     */
    @SerializedName("conRead")
    @Expose
    private int conRead;
    @SerializedName("testAttempted")
    @Expose
    private int testAttempted;
    @SerializedName("totalCorrectQuestions")
    @Expose
    private int totalCorrectQuestions;

    public int getLevel() {
        return level;
    }

    public int getConRead() {
        return conRead;
    }

    public int getTestAttempted() {
        return testAttempted;
    }

    public int getTotalCorrectQuestions() {
        return totalCorrectQuestions;
    }
}
