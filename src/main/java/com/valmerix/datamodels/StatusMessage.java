/*
 * A general reply Gson fills for many requests; beyond status and message it carries optional
 * headerText, url, isBlocked and forumId, each null or false when a reply omits it. Callers test
 * the status before trusting the rest.
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The server's status reply: a status code (200 is success) and a message.
 */
public class StatusMessage implements Serializable {

    /**
     * 0 when the reply lacks status, so it never reads as 200 by default.
     */
    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("headerText")
    @Expose
    private String headerText;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("isBlocked")
    @Expose
    private boolean isBlocked;
    @SerializedName("forumId")
    @Expose
    private String forumId;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getHeaderText() {
        return headerText;
    }

    public String getUrl() {
        return url;
    }
    public boolean isBlocked() {
        return isBlocked;
    }

    public String getForumId() {
        return forumId;
    }
}
