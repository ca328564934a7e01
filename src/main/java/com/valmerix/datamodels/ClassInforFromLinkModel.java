/*
 * Gson fills this read-only holder from the invite-link lookup reply. Callers test getStatus
 * first, because on 400 only message is meaningful and the group fields stay null.
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A class group as its invite link names it: status 400 when the link cannot be used (message
 * says why), else the group's id, name, link and the text inviting to join.
 */
public class ClassInforFromLinkModel implements Serializable {

    /**
     * An int, so a reply without status reads as 0, not 400.
     */
    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("joiningMessage")
    @Expose
    private String joiningMessage;
    /**
     * Null on a failed lookup; joining needs this id.
     */
    @SerializedName("classId")
    @Expose
    private String classId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("inviteLink")
    @Expose
    private String inviteLink;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getJoiningMessage() {
        return joiningMessage;
    }

    public String getClassId() {
        return classId;
    }

    public String getName() {
        return name;
    }

    public String getInviteLink() {
        return inviteLink;
    }
}
