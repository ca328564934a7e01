/*
 * Gson model of one test: its id, the course it belongs to and its title, all Strings.
 * Serializable, so it can be passed whole as an Intent or Bundle extra.
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A test (quiz) of a course.
 */
public class Test implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("courseId")
    @Expose
    private String courseId;
    @SerializedName("title")
    @Expose
    private String title;

    public String getId() {
        return id;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getTitle() {
        return title;
    }
}
