/*
 * Gson fills these from catalogue JSON, and the constructor also lets code build a category by
 * hand. All three fields are read-only once set.
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A course category (main, sub or child level) as the catalogue lists it.
 */
public class Category implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * orderBy is only carried here; nothing in this class sorts, so callers order lists
     * themselves.
     */
    @SerializedName("orderBy")
    @Expose
    private int orderBy;

    public Category(String id, String title, int orderBy) {
        this.id = id;
        this.title = title;
        this.orderBy = orderBy;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getOrderBy() {
        return orderBy;
    }
}
