/*
 * Gson fills most fields from course JSON, while the two constructors let code build a course by
 * hand from a header and counts. Four fields can change after parsing: enrolment, the user's
 * rating and progress have setters, and flag tracks a pick on screen that the server never sends.
 * Serializable lets a course, flag included, be written through Java serialization.
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A course as the server sends it: its header, counts, the signed-in user's enrolment and rating;
 * flag marks a course the user has picked on the screen.
 */
public class Course implements Serializable {

    @SerializedName("courseId")
    @Expose
    private String courseId;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("catId")
    @Expose
    private String catId;
    @SerializedName("catName")
    @Expose
    private String catName;
    @SerializedName("isEnrolled")
    @Expose
    private boolean isEnrolled;
    @SerializedName("isOwner")
    @Expose
    private boolean isOwner;
    @SerializedName("isCourseInInfinity")
    @Expose
    private boolean courseInInfinity;
    /**
     * rated holds the signed-in user's own rating, while avgRating and usersRated describe all
     * raters.
     */
    @SerializedName("rated")
    @Expose
    private float rated;
    /**
     * An int percentage here, while CourseProgress carries progress as text, so a caller converts
     * when moving a value between them.
     */
    @SerializedName("progress")
    @Expose
    private int progress;
    /**
     * enrolled is an int here but a long in CourseDetailsObject.
     */
    @SerializedName("enrolled")
    @Expose
    private int enrolled;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("userId")
    @Expose
    private String userId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("docCount")
    @Expose
    private int docCount;
    @SerializedName("quizCount")
    @Expose
    private int quizCount;
    @SerializedName("vidCount")
    @Expose
    private int vidCount;
    @SerializedName("avgRating")
    @Expose
    private float avgRating;
    @SerializedName("usersRated")
    @Expose
    private int usersRated;
    @SerializedName("sortOrder")
    @Expose
    private int sortOrder;
    private boolean flag;

    /**
     * Builds a course from its header; catId, ratings, enrolment flags and progress stay at 0,
     * false or null. Arguments take vidCount before quizCount, the reverse of the other
     * constructor, so check the order when calling.
     */
    public Course(String title, String image, String courseId, String name, int docCount, int vidCount,
                  int quizCount, int enrolled) {
        this.title = title;
        this.image = image;
        this.courseId = courseId;
        this.name = name;
        this.docCount = docCount;
        this.vidCount = vidCount;
        this.quizCount = quizCount;
        this.enrolled = enrolled;
    }

    /** A course shown by title, image and content counts only (no id). */
    public Course(String title, String image, int docCount, int quizCount, int vidCount) {
        // courseId stays null, so callers that use getCourseId must handle null for courses built
        // this way; counts come in doc, quiz, video order.
        this.title = title;
        this.image = image;
        this.docCount = docCount;
        this.quizCount = quizCount;
        this.vidCount = vidCount;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getTitle() {
        return title;
    }

    public String getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }

    public boolean getIsEnrolled() {
        return isEnrolled;
    }

    /**
     * Changes enrolment in place on this object only; nothing here sends the change to the server.
     */
    public void setIsEnrolled(boolean isEnrolled) {
        this.isEnrolled = isEnrolled;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public boolean isCourseInInfinity() {
        return courseInInfinity;
    }

    public float getRated() {
        return rated;
    }

    /**
     * Stores a new rating locally; avgRating and usersRated are not recomputed.
     */
    public void setRated(float rated) {
        this.rated = rated;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Overwrites the parsed progress; no range is enforced.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getEnrolled() {
        return enrolled;
    }

    public String getImage() {
        return image;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public int getDocCount() {
        return docCount;
    }

    public int getQuizCount() {
        return quizCount;
    }

    public int getVidCount() {
        return vidCount;
    }

    public float getAvgRating() {
        return avgRating;
    }

    public int getUsersRated() {
        return usersRated;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public boolean isFlag() {
        return flag;
    }

    /**
     * Only this setter changes flag.
     */
    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
