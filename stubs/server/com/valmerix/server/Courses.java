/*
 * STAND-IN part of the API server replacement: the course screen's calls (details, enrolment,
 * ratings, related courses, content search, demands and share links).
 */
package com.valmerix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valmerix.server.ApiServer.ApiException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Courses {

    /** The app's timestamp form (lastUpdateDateTime / lastUpdateTime). */
    private static final String DATE_FORMAT = "MM/dd/yyyy hh:mm:ss a";

    static void register(ApiServer server) {
        Store store = server.store;
        server.register("Course_AllDetails", p -> details(store, p));
        server.register("GetCourseProgress", p -> {
            JsonObject user = Users.require(store, p);
            JsonObject enrolment = enrolment(store, user, p.get("courseId"));
            JsonObject out = new JsonObject();
            out.addProperty("progress", enrolment == null || !enrolment.has("progress") ? "0" : enrolment.get("progress").getAsString());
            return out;
        });
        server.register("Course_Enroll", p -> {
            JsonObject user = Users.require(store, p);
            JsonObject course = store.first("courses", "courseId", p.get("CourseId"));
            if (course == null) {
                return ApiServer.status(404, "This course is no longer available");
            }
            if (enrolment(store, user, p.get("CourseId")) != null) {
                return ApiServer.status(409, "You are already enrolled in this course");
            }
            JsonObject row = new JsonObject();
            row.addProperty("userId", user.get("userId").getAsLong());
            row.addProperty("courseId", p.get("CourseId"));
            row.addProperty("progress", 0);
            store.insert("enrolments", row);
            touch(course);
            return ApiServer.status(200, "You are enrolled in " + course.get("title").getAsString());
        });
        server.register("RemovePurchaseCourse", p -> {
            JsonObject user = Users.require(store, p);
            int removed = remove(store.table("enrolments"), Users.userId(user), p.get("CourseId"));
            JsonObject course = store.first("courses", "courseId", p.get("CourseId"));
            if (course != null) {
                touch(course);
            }
            return removed == 0 ? ApiServer.status(404, "You are not enrolled in this course") : ApiServer.status(200, "You left the course");
        });
        server.register("UpdateCourseRating", p -> {
            JsonObject user = Users.require(store, p);
            JsonObject course = store.first("courses", "courseId", p.get("CourseId"));
            if (course == null) {
                throw new ApiException(404, "This course is no longer available");
            }
            float rating = Float.parseFloat(p.get("Rating"));
            if (rating < 1 || rating > 5) {
                throw new ApiException(400, "A rating is 1 to 5");
            }
            remove(store.table("ratings"), Users.userId(user), p.get("CourseId"));
            JsonObject row = new JsonObject();
            row.addProperty("userId", Users.userId(user));
            row.addProperty("courseId", p.get("CourseId"));
            row.addProperty("rating", rating);
            row.addProperty("feedback", p.getOrDefault("feedback", ""));
            store.insert("ratings", row);
            touch(course);
            return ApiServer.status(200, "Thank you for your feedback");
        });
        server.register("RelatedCourses", p -> {
            JsonObject user = Users.require(store, p);
            JsonArray out = new JsonArray();
            for (JsonObject course : store.where("courses", "categoryId", p.get("catId"))) {
                if (!course.get("courseId").getAsString().equals(p.get("currentCourseId")) && !course.has("parentCourseId")) {
                    out.add(course(store, course, user));
                }
            }
            return out;
        });
        server.register("Search_Content_AutoComplete", p -> {
            Users.require(store, p);
            String query = p.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
            JsonArray out = new JsonArray();
            for (JsonElement e : store.table("contents")) {
                JsonObject content = e.getAsJsonObject();
                if (!query.isEmpty() && content.get("title").getAsString().toLowerCase(Locale.ROOT).contains(query)) {
                    JsonObject item = new JsonObject();
                    item.add("conId", content.get("conId"));
                    item.add("title", content.get("title"));
                    item.add("type", content.get("type"));
                    out.add(item);
                }
            }
            return out;
        });
        server.register("Forum_SaveDemand", p -> saveDemand(store, p));
        server.register("CreateWebUrl", p -> {
            JsonObject user = Users.require(store, p);
            String key = p.get("type") + "/" + p.get("Id") + "/" + p.get("linkType") + "/" + Users.userId(user);
            JsonObject link = store.first("web_links", "key", key);
            if (link == null) {
                link = new JsonObject();
                link.addProperty("key", key);
                link.addProperty("userId", Users.userId(user));
                link.addProperty("catId", p.getOrDefault("catId", ""));
                store.insert("web_links", link);
                link.addProperty("url", "valmerix://share?type=" + p.get("type") + "&id=" + p.get("Id")
                        + "&ref=" + Users.userId(user) + "&linkType=" + p.get("linkType") + "&link=" + link.get("id").getAsLong());
            }
            JsonObject out = ApiServer.status(200, "");
            out.add("url", link.get("url"));
            return out;
        });
    }

    /**
     * A course's details. With a lastUpdateDateTime that is not older than the course's last
     * change, only the counts are sent (status 200); otherwise everything (status 201).
     */
    private static JsonObject details(Store store, Map<String, String> p) throws ApiException {
        String token = p.getOrDefault("token", "");
        JsonObject user = token.isEmpty() ? null : Users.require(store, p);
        JsonObject course = store.first("courses", "courseId", p.get("courseId"));
        if (course == null) {
            throw new ApiException(404, "This course is no longer available");
        }
        JsonObject out = new JsonObject();
        JsonObject details = course(store, course, user);
        out.add("enrolled", details.get("enrolled"));
        out.add("avgRating", details.get("avgRating"));
        out.add("usersRated", details.get("usersRated"));
        String since = p.getOrDefault("lastUpdateDateTime", "");
        if (!since.isEmpty() && course.has("updatedAt") && !changedSince(course.get("updatedAt").getAsLong(), since)) {
            out.addProperty("status", 200);
            return out;
        }
        out.addProperty("status", 201);
        out.add("courseDetails", details);
        JsonArray contents = new JsonArray();
        for (JsonObject content : store.where("contents", "courseId", course.get("courseId").getAsString())) {
            JsonObject item = content.deepCopy();
            // A test the user has ended opens again for practice, not as a second one-time attempt.
            JsonObject quiz = store.first("quizzes", "guid", content.get("conId").getAsString());
            item.addProperty("isAttempted", user != null && quiz != null
                    && !Quizzes.mine(store, "quiz_attempts", user, "quizId", quiz.get("id").getAsString()).isEmpty());
            contents.add(item);
        }
        out.add("courseContentList", contents);
        JsonArray subCourses = new JsonArray();
        for (JsonObject sub : store.where("courses", "parentCourseId", course.get("courseId").getAsString())) {
            subCourses.add(course(store, sub, user));
        }
        out.add("subCourses", subCourses);
        out.addProperty("lastUpdateTime", new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date()));
        return out;
    }

    private static boolean changedSince(long updatedAt, String since) {
        try {
            // The app's stamp has whole seconds: a change within that second counts as after it.
            return updatedAt >= new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(since).getTime();
        } catch (ParseException e) {
            return true;
        }
    }

    /** A course as the app's Course reads it, with the user's enrolment, rating and the counts. */
    private static JsonObject course(Store store, JsonObject course, JsonObject user) {
        String courseId = course.get("courseId").getAsString();
        JsonObject out = course.deepCopy();
        out.remove("updatedAt");
        out.remove("parentCourseId");
        out.remove("categoryId");
        if (course.has("categoryId")) {
            JsonObject category = store.first("categories", "id", course.get("categoryId").getAsString());
            out.addProperty("catId", course.get("categoryId").getAsString());
            out.addProperty("catName", category == null ? "" : category.get("title").getAsString());
        }
        out.addProperty("enrolled", store.where("enrolments", "courseId", courseId).size());
        List<JsonObject> ratings = store.where("ratings", "courseId", courseId);
        float sum = 0;
        for (JsonObject rating : ratings) {
            sum += rating.get("rating").getAsFloat();
        }
        out.addProperty("avgRating", ratings.isEmpty() ? 0 : sum / ratings.size());
        out.addProperty("usersRated", ratings.size());
        JsonObject enrolment = user == null ? null : enrolment(store, user, courseId);
        out.addProperty("isEnrolled", enrolment != null);
        out.addProperty("progress", enrolment == null || !enrolment.has("progress") ? 0 : enrolment.get("progress").getAsInt());
        out.addProperty("isOwner", user != null && course.has("userId") && course.get("userId").getAsString().equals(Users.userId(user)));
        float rated = 0;
        for (JsonObject rating : ratings) {
            if (user != null && rating.get("userId").getAsString().equals(Users.userId(user))) {
                rated = rating.get("rating").getAsFloat();
            }
        }
        out.addProperty("rated", rated);
        return out;
    }

    /**
     * Stores a demand and posts it as a forum question. A topic already asked is refused
     * (isBlocked) with a link to that question.
     */
    private static JsonObject saveDemand(Store store, Map<String, String> p) throws ApiException {
        JsonObject user = Users.require(store, p);
        String topic = p.getOrDefault("Topic", "").trim();
        if (topic.isEmpty()) {
            throw new ApiException(400, "A topic is needed");
        }
        for (JsonElement e : store.table("forum_questions")) {
            JsonObject question = e.getAsJsonObject();
            if (question.get("title").getAsString().equalsIgnoreCase(topic)) {
                JsonObject out = ApiServer.status(200, "This was asked already: <a href=\"valmerix://question?id="
                        + question.get("id").getAsLong() + "\">" + question.get("title").getAsString() + "</a>");
                out.addProperty("isBlocked", true);
                return out;
            }
        }
        JsonObject question = new JsonObject();
        question.addProperty("userId", Users.userId(user));
        question.addProperty("title", topic);
        question.addProperty("courseId", p.getOrDefault("SuggestedCourseId", ""));
        store.insert("forum_questions", question);
        JsonObject demand = new JsonObject();
        demand.addProperty("userId", Users.userId(user));
        demand.addProperty("topic", topic);
        demand.addProperty("description", p.getOrDefault("Description", ""));
        demand.addProperty("demandType", Integer.parseInt(p.getOrDefault("DemandType", "0")));
        demand.addProperty("suggestedCourseId", p.getOrDefault("SuggestedCourseId", ""));
        demand.addProperty("suggestedContentId", p.getOrDefault("SuggestedContentId", ""));
        demand.addProperty("forumId", question.get("id").getAsString());
        store.insert("demands", demand);
        JsonObject out = ApiServer.status(200, "Your request was received");
        out.addProperty("isBlocked", false);
        out.addProperty("forumId", question.get("id").getAsString());
        return out;
    }

    private static JsonObject enrolment(Store store, JsonObject user, String courseId) {
        for (JsonObject row : store.where("enrolments", "userId", Users.userId(user))) {
            if (row.get("courseId").getAsString().equals(courseId)) {
                return row;
            }
        }
        return null;
    }

    /** Removes the user's rows of a course from a table; returns how many. */
    private static int remove(JsonArray table, String userId, String courseId) {
        int removed = 0;
        for (Iterator<JsonElement> i = table.iterator(); i.hasNext(); ) {
            JsonObject row = i.next().getAsJsonObject();
            if (row.get("userId").getAsString().equals(userId) && row.get("courseId").getAsString().equals(courseId)) {
                i.remove();
                removed++;
            }
        }
        return removed;
    }

    private static void touch(JsonObject course) {
        course.addProperty("updatedAt", System.currentTimeMillis());
    }

}
