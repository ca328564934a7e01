/*
 * Holds a search's two lists; the getters never return null and substitute an empty list when Gson
 * left a field unset.
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A search's answer: the matching courses and the matching categories.
 */
public class CourseWithCategories {

    @SerializedName("courses")
    @Expose
    private ArrayList<Course> courses;
    @SerializedName("categories")
    @Expose
    private ArrayList<Category> categories;

    public ArrayList<Course> getCourses() {
        // The empty list is new on each call and not stored, so adding to it does not change this
        // object.
        return courses == null ? new ArrayList<>() : courses;
    }

    public ArrayList<Category> getCategories() {
        return categories == null ? new ArrayList<>() : categories;
    }
}
