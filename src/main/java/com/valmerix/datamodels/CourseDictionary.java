/*
 * Wraps one list, purchasedCourses, that Gson fills from JSON. The getter returns it as is, so it
 * is null when the key is missing and changes made to it show in this object.
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user's courses as the analysis screen keeps them (BaseFragActivity.courseDictionaryLiveData)
 * and as Course_Enrolled lists them (purchasedCourses).
 */
public class CourseDictionary implements Serializable {

    @SerializedName("purchasedCourses")
    @Expose
    private ArrayList<Course> purchasedCourses;

    public ArrayList<Course> getPurchasedCourses() {
        return purchasedCourses;
    }
}
