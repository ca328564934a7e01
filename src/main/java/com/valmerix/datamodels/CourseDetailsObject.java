/*
 * Gson fills this from the course screen reply, and callers check getStatus first to learn whether
 * the details and lists are present. lastUpdateTime is the one field a caller can change after
 * parsing, through setLastUpdateTime.
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The course screen's reply: the course, its contents and sub-courses, and its counts. Status 200
 * means nothing changed since the lastUpdateDateTime sent (counts only); any other status carries
 * the full details.
 */
public class CourseDetailsObject implements Serializable {

    @SerializedName("status")
    @Expose
    private int status;
    /**
     * On status 200 this and both lists stay null, so reading them without the status check gives
     * a NullPointerException on first use.
     */
    @SerializedName("courseDetails")
    @Expose
    private Course courseDetails;
    @SerializedName("courseContentList")
    @Expose
    private ArrayList<CourseContentList> courseContentList;
    @SerializedName("subCourses")
    @Expose
    private ArrayList<Course> subCourses;
    /**
     * A long here while Course.enrolled is an int, so copying it across can overflow for counts
     * above Integer.MAX_VALUE.
     */
    @SerializedName("enrolled")
    @Expose
    private long enrolled;
    /**
     * The counts come in both kinds of reply, so they can refresh a screen already showing older
     * details.
     */
    @SerializedName("avgRating")
    @Expose
    private float avgRating;
    @SerializedName("usersRated")
    @Expose
    private int usersRated;
    @SerializedName("lastUpdateTime")
    @Expose
    private String lastUpdateTime;

    public int getStatus() {
        return status;
    }

    public Course getCourseDetails() {
        return courseDetails;
    }

    public ArrayList<CourseContentList> getCourseContentList() {
        return courseContentList;
    }

    public ArrayList<Course> getSubCourses() {
        return subCourses;
    }

    public long getEnrolled() {
        return enrolled;
    }

    public float getAvgRating() {
        return avgRating;
    }

    public int getUsersRated() {
        return usersRated;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
