package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A document or video of a course.
 */
public class Content implements Serializable {

    @SerializedName("conId")
    @Expose
    private long conId;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("title")
    @Expose
    private String title;

    public long getConId() {
        return conId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
