/*
 * Gson builds these from a course's content list. conId identifies the item, type names its kind,
 * sortOrder carries its position and isAttempted flags a test already ended; all are read-only
 * after parsing.
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One item of a course's contents: a document, a video or a test.
 */
public class CourseContentList implements Serializable {

    @SerializedName("conId")
    @Expose
    private long conId;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("sortOrder")
    @Expose
    private int sortOrder;
    /**
     * False whenever the JSON lacks the key, which includes documents and videos.
     */
    @SerializedName("isAttempted")
    @Expose
    private boolean isAttempted;

    public long getConId() {
        return conId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /** A test the user has ended (it opens again for practice). */
    public boolean isAttempted() {
        return isAttempted;
    }
}
