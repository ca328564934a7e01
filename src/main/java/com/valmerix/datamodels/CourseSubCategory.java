/*
 * One type covers every kind of entry a category level returns, so Gson fills only the fields that
 * kind sends and the rest stay null or 0. Callers tell the kinds apart by whether courseId or id
 * is non-null, or by status.
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of a category's next level: a course (courseId set), a child category (id set), or,
 * for a category with no deeper level, a status entry (status 200).
 */
public class CourseSubCategory {

    /**
     * Non-null marks a course; null for child categories and status entries.
     */
    @SerializedName("courseId")
    @Expose
    private String courseId;
    /**
     * Set for child categories; courses use courseId instead.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("docCount")
    @Expose
    private int docCount;
    @SerializedName("vidCount")
    @Expose
    private int vidCount;
    @SerializedName("quizCount")
    @Expose
    private int quizCount;
    /**
     * Counts read 0 on entries that are not courses, so a 0 does not by itself mean an empty
     * course.
     */
    @SerializedName("enrolled")
    @Expose
    private int enrolled;
    @SerializedName("categoryTitle")
    @Expose
    private String categoryTitle;
    @SerializedName("orderBy")
    @Expose
    private int orderBy;
    /**
     * 0 unless the server sends a status, so only the entry for a category with no deeper level
     * reads 200.
     */
    @SerializedName("status")
    @Expose
    private int status;

    public String getCourseId() {
        return courseId;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public int getDocCount() {
        return docCount;
    }

    public int getVidCount() {
        return vidCount;
    }

    public int getQuizCount() {
        return quizCount;
    }

    public int getEnrolled() {
        return enrolled;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public int getOrderBy() {
        return orderBy;
    }

    public int getStatus() {
        return status;
    }
}
