/*
 * Gson fills two lists, content items and tests, and the getters return them directly; either is
 * null when the reply lacks its key, unlike CourseWithCategories, which substitutes empty lists.
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Documents and tests recommended to the user.
 */
public class Recommendation implements Serializable {

    @SerializedName("content")
    @Expose
    private ArrayList<Content> content;
    @SerializedName("test")
    @Expose
    private ArrayList<Test> test;

    public ArrayList<Content> getContent() {
        return content;
    }

    public ArrayList<Test> getTest() {
        return test;
    }
}
