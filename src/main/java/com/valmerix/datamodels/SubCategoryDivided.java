/*
 * Gson model of one heading with its grouped sub-categories, read-only after parsing.
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A heading with the sub-categories grouped under it.
 */
public class SubCategoryDivided {

    @SerializedName("catTitleHeading")
    @Expose
    private String catTitleHeading;
    @SerializedName("subCategoryList")
    @Expose
    private ArrayList<Category> subCategoryList;

    public String getCatTitleHeading() {
        return catTitleHeading;
    }

    /**
     * A missing list gives a new empty list on each call that is not stored, so items added to it
     * are lost.
     */
    public ArrayList<Category> getSubCategoryList() {
        return subCategoryList == null ? new ArrayList<>() : subCategoryList;
    }
}
