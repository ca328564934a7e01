/*
 * Read-only search result: conId identifies the content, and type tells callers which kind of item
 * it is.
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A content (document, video or test) as a search returns it.
 */
public class Content implements Serializable {

    /**
     * A long id; a key missing from JSON reads as 0.
     */
    @SerializedName("conId")
    @Expose
    private long conId;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("type")
    @Expose
    private String type;

    public long getConId() {
        return conId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
