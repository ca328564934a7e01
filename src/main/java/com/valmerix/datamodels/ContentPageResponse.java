/*
 * Gson model of one content item returned by the server. SerializedName maps each JSON key to a
 * field. Most values are strings, with nested lists of questions and video topics. The class
 * implements Serializable, so instances can go into Bundles or be written with Java serialization.
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Expose only matters when the Gson instance is built with excludeFieldsWithoutExposeAnnotation. A
 * plain new Gson() ignores it and reads and writes every non-transient field.
 */
public class ContentPageResponse implements Serializable {

    @SerializedName("avgRating")
    @Expose
    private String avgRating;
    @SerializedName("conId")
    @Expose
    private String conId;
    @SerializedName("content")
    @Expose
    private String content;
    /**
     * No setter exists for this field, so its value comes only from JSON; it stays null when the
     * key is absent.
     */
    @SerializedName("contentQuestions")
    @Expose
    private ArrayList<Question> contentQuestions;
    /**
     * The JSON key couId is stored as courseId. Its setter keeps the JSON spelling, setCouId.
     */
    @SerializedName("couId")
    @Expose
    private String courseId;
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("deepLink")
    @Expose
    private String deepLink;
    @SerializedName("designation")
    @Expose
    private String designation;
    @SerializedName("duration")
    @Expose
    private String duration;
    @SerializedName("errorMessage")
    @Expose
    private String errorMessage;
    @SerializedName("guid")
    @Expose
    private String guid;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("institution")
    @Expose
    private String institution;
    /**
     * Primitive boolean and int fields fall back to false or 0 when their key is missing, while
     * String and list fields stay null.
     */
    @SerializedName("isFollow")
    @Expose
    private boolean isFollow;
    /**
     * Has no setter and is read through isPurchaseable().
     */
    @SerializedName("isPurchaseable")
    @Expose
    private boolean isPurchaseable;
    @SerializedName("lastUpdateTime")
    @Expose
    private String lastUpdateTime;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("permission")
    @Expose
    private boolean permission;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("rated")
    @Expose
    private String rated;
    @SerializedName("ratingsCount")
    @Expose
    private String ratingsCount;
    @SerializedName("scrollPosition")
    @Expose
    private int scrollPosition;
    @SerializedName("selectedWebText")
    @Expose
    private String selectedWebText;
    /**
     * The JSON key subCouId is stored as subCourseId. There is no setter, so it is filled only
     * from JSON.
     */
    @SerializedName("subCouId")
    @Expose
    private String subCourseId;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("totalVideoTime")
    @Expose
    private int totalVideoTime;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("userId")
    @Expose
    private String userId;
    @SerializedName("views")
    @Expose
    private String views;
    /**
     * An absent key leaves this list null, so callers must check for null before iterating.
     */
    @SerializedName("videopartsTopicsList")
    @Expose
    private ArrayList<VideopartsTopicsList> videopartsTopicsList = null;

    /**
     * A non-static inner class: each topic holds a reference to its enclosing ContentPageResponse.
     * Java serialization of a topic therefore also writes that enclosing object.
     */
    public class VideopartsTopicsList implements Serializable {

        @SerializedName("isBold")
        @Expose
        private boolean isBold;
        /**
         * A boxed Integer, so a missing startTime stays null, and unboxing it to int would throw
         * NullPointerException.
         */
        @SerializedName("startTime")
        @Expose
        private Integer startTime;
        @SerializedName("topic")
        @Expose
        private String topic;

        public Integer getStartTime() {
            return this.startTime;
        }

        public String getTopic() {
            return this.topic;
        }

        public boolean isBold() {
            return this.isBold;
        }

        public void setBold(boolean isBold) {
            this.isBold = isBold;
        }

        public void setStartTime(Integer startTime) {
            this.startTime = startTime;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }
    }

    /**
     * Private, so outside code reads guid only through getGuidWithType.
     */
    private String getGuid() {
        return this.guid;
    }

    public String getAvgRating() {
        return this.avgRating;
    }

    public String getConId() {
        return this.conId;
    }

    public String getContent() {
        return this.content;
    }

    public ArrayList<Question> getContentQuestions() {
        return this.contentQuestions;
    }

    public String getCourseId() {
        return this.courseId;
    }

    public String getDate() {
        return this.date;
    }

    public String getDeepLink() {
        return this.deepLink;
    }

    public String getDesignation() {
        return this.designation;
    }

    public String getDuration() {
        return this.duration;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * Joins guid and type with an underscore. For example, guid "a1" and type "video" give
     * "a1_video", and a null part becomes the text "null".
     */
    public String getGuidWithType() {
        return getGuid() + "_" + getType();
    }

    public String getImage() {
        return this.image;
    }

    public String getInstitution() {
        return this.institution;
    }

    public String getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    public String getName() {
        return this.name;
    }

    public String getPrice() {
        return this.price;
    }

    public String getRated() {
        return this.rated;
    }

    public String getRatingsCount() {
        return this.ratingsCount;
    }

    public int getScrollPosition() {
        return this.scrollPosition;
    }

    public String getSelectedWebText() {
        return this.selectedWebText;
    }

    public String getSubCourseId() {
        return this.subCourseId;
    }

    public String getTitle() {
        return this.title;
    }

    public int getTotalVideoTime() {
        return this.totalVideoTime;
    }

    public String getType() {
        return this.type;
    }

    public String getUserId() {
        return this.userId;
    }

    public ArrayList<VideopartsTopicsList> getVideopartsTopicsList() {
        return this.videopartsTopicsList;
    }

    public String getViews() {
        return this.views;
    }

    /**
     * The doubled prefix comes from the field name isFollow; the matching setter is setIsFollow.
     */
    public boolean isIsFollow() {
        return this.isFollow;
    }

    public boolean isPermission() {
        return this.permission;
    }

    public boolean isPurchaseable() {
        return this.isPurchaseable;
    }

    public void setAvgRating(String avgRating) {
        this.avgRating = avgRating;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Writes courseId, which is read back with getCourseId.
     */
    public void setCouId(String courseId) {
        this.courseId = courseId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setInstitution(String institution) {
        this.institution = institution;
    }

    public void setIsFollow(boolean isFollow) {
        this.isFollow = isFollow;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPermission(boolean permission) {
        this.permission = permission;
    }

    public void setRated(String rated) {
        this.rated = rated;
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    public void setSelectedWebText(String selectedWebText) {
        this.selectedWebText = selectedWebText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalVideoTime(int totalVideoTime) {
        this.totalVideoTime = totalVideoTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Stores the given list itself, so later changes to that list show through
     * getVideopartsTopicsList.
     */
    public void setVideopartsTopicsList(ArrayList<VideopartsTopicsList> videopartsTopicsList) {
        this.videopartsTopicsList = videopartsTopicsList;
    }

    public void setViews(String views) {
        this.views = views;
    }
}
