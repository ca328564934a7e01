/*
 * One leaderboard row Gson fills from JSON: the user's id, name and image, and their streak
 * figures. The minutes and count arrive as strings, so a caller parses them before ranking or
 * comparing; compared as text, "9" sorts after "10".
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A row of the streak leaderboard.
 */
public class StreakLeader implements Serializable {

    @SerializedName("userId")
    @Expose
    private String userId;
    @SerializedName("userName")
    @Expose
    private String userName;
    @SerializedName("userImage")
    @Expose
    private String userImage;
    @SerializedName("streakReadAllMinutes")
    @Expose
    private String streakReadAllMinutes;
    @SerializedName("streakCount")
    @Expose
    private String streakCount;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getStreakReadAllMinutes() {
        return streakReadAllMinutes;
    }

    public String getStreakCount() {
        return streakCount;
    }
}
