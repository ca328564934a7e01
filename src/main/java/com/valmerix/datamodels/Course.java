package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A course as the server lists it; flag marks a course the user has picked on the screen.
 */
public class Course implements Serializable {

    @SerializedName("courseId")
    @Expose
    private String courseId;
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
    @SerializedName("enrolled")
    @Expose
    private int enrolled;
    private boolean flag;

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

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
