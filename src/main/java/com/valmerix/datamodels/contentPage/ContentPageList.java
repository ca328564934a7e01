/*
 * Gson model of one row in a course's content list, read-only after parsing and Serializable for
 * passing between screens.
 */
package com.valmerix.datamodels.contentPage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One item of a course's content list: a document or video (conId != 0) or a test (conId 0,
 * quizGuid). duration is in minutes ("518400": no time limit).
 */
public class ContentPageList implements Serializable {

    /**
     * A missing conId key leaves 0, which by the rule above makes the row a test.
     */
    @SerializedName("conId")
    @Expose
    private long conId;
    @SerializedName("quizGuid")
    @Expose
    private String quizGuid;
    @SerializedName("courseId")
    @Expose
    private String courseId;
    /**
     * Content type as a String from the reply; the class never checks it against conId.
     */
    @SerializedName("contentType")
    @Expose
    private String contentType;
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * Duration and question count are Strings, so compare duration with "518400" as text or parse
     * it first.
     */
    @SerializedName("duration")
    @Expose
    private String duration;
    @SerializedName("questionCount")
    @Expose
    private String questionCount;

    public long getConId() {
        return conId;
    }

    public String getQuizGuid() {
        return quizGuid;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getContentType() {
        return contentType;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getQuestionCount() {
        return questionCount;
    }
}
