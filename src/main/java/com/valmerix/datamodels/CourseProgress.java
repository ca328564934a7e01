/*
 * Progress arrives as a string, so callers parse it before using it as a number; a missing key
 * gives null.
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user's progress in a course, a percentage as text.
 */
public class CourseProgress {

    @SerializedName("progress")
    @Expose
    private String progress;

    public String getProgress() {
        return progress;
    }
}
