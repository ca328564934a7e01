/*
 * STAND-IN part of the API server replacement: the home screen's calls. Tables: class_groups
 * {classId, name, inviteToken, inviteLink} and class_members {classId, userId}; invite_codes
 * {userId, couponCode, referrerId} (a user applies one other user's code, once); notifications
 * {userId, title, read}; and, read only, users, enrolments, courses, content_reads, quiz_attempts.
 */
package com.valmerix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

public class Home {

    static void register(ApiServer server) {
        Store store = server.store;
        server.register("SignOut", p -> {
            JsonObject user = Users.require(store, p);
            user.remove("token");
            return ApiServer.status(200, "Signed out");
        });
        server.register("ApplyUserSpecificCouponCode", p -> {
            JsonObject user = Users.require(store, p);
            String userId = user.get("userId").getAsString();
            String code = p.getOrDefault("couponCode", "").trim().toUpperCase(Locale.US);
            JsonObject referrer = ownerOf(store, code);
            if (referrer == null) {
                return ApiServer.status(400, "This invite code is not valid");
            }
            if (referrer.get("userId").getAsString().equals(userId)) {
                return ApiServer.status(400, "You cannot apply your own invite code");
            }
            if (store.first("invite_codes", "userId", userId) != null) {
                return ApiServer.status(400, "You have already applied an invite code");
            }
            JsonObject row = new JsonObject();
            row.addProperty("userId", userId);
            row.addProperty("couponCode", code);
            row.addProperty("referrerId", referrer.get("userId").getAsString());
            store.insert("invite_codes", row);
            return ApiServer.status(200, "Invite code of " + referrer.get("name").getAsString() + " applied");
        });
        server.register("Class_GetClassInfoByToken", p -> {
            JsonObject user = Users.require(store, p);
            JsonObject group = store.first("class_groups", "inviteToken", p.get("inviteToken"));
            String refusal = refusal(store, group, user);
            if (refusal != null) {
                return ApiServer.status(400, refusal);
            }
            JsonObject out = ApiServer.status(200, "");
            for (String field : new String[]{"classId", "name", "inviteLink"}) {
                out.add(field, group.get(field));
            }
            out.addProperty("joiningMessage", "You are invited to join the class group");
            return out;
        });
        server.register("Class_JoinClass", p -> {
            JsonObject user = Users.require(store, p);
            JsonObject group = store.first("class_groups", "inviteToken", p.get("inviteToken"));
            String refusal = refusal(store, group, user);
            if (refusal != null) {
                return ApiServer.status(400, refusal);
            }
            JsonObject member = new JsonObject();
            member.add("classId", group.get("classId"));
            member.add("userId", user.get("userId"));
            store.insert("class_members", member);
            return ApiServer.status(200, "You have joined " + group.get("name").getAsString());
        });
        server.register("UserLevelDetails", p -> level(store, Users.require(store, p)));
        server.register("Course_Enrolled", p -> {
            JsonObject user = Users.require(store, p);
            JsonArray courses = new JsonArray();
            for (JsonObject enrolment : store.where("enrolments", "userId", user.get("userId").getAsString())) {
                JsonObject course = store.first("courses", "courseId", enrolment.get("courseId").getAsString());
                if (course != null) {
                    JsonObject c = course.deepCopy();
                    c.add("progress", enrolment.get("progress"));
                    courses.add(c);
                }
            }
            JsonObject out = new JsonObject();
            out.add("purchasedCourses", courses);
            return out;
        });
        server.register("GetNotificationCount", p -> {
            int unread = 0;
            for (JsonObject n : store.where("notifications", "userId", Users.require(store, p).get("userId").getAsString())) {
                unread += n.get("read").getAsBoolean() ? 0 : 1;
            }
            return unread;
        });
    }

    /** A user's own invite code: the one handed out (GetUserSpecificCouponCode), else its form. */
    static String codeOf(JsonObject user) {
        return user.has("couponCode") ? user.get("couponCode").getAsString()
                : user.get("name").getAsString().split(" ")[0].toUpperCase(Locale.US) + user.get("userId").getAsLong();
    }

    /** The user whose own invite code this is, or null. */
    static JsonObject ownerOf(Store store, String code) {
        JsonObject owner = null;
        for (com.google.gson.JsonElement e : store.table("users")) {
            if (!code.isEmpty() && code.equals(codeOf(e.getAsJsonObject()))) {
                owner = e.getAsJsonObject();
            }
        }
        return owner;
    }

    /** Why the user cannot join the group of an invite, or null when they can. */
    private static String refusal(Store store, JsonObject group, JsonObject user) {
        if (group == null) {
            return "This invite link is not valid any more";
        }
        for (JsonObject member : store.where("class_members", "classId", group.get("classId").getAsString())) {
            if (member.get("userId").getAsString().equals(user.get("userId").getAsString())) {
                return "You are already a member of " + group.get("name").getAsString();
            }
        }
        return null;
    }

    /**
     * The user's counts and level: one level up for every 10 documents or videos read (each counted
     * once), every 3 tests attempted and every 10 correct answers, from level 1.
     */
    static JsonObject level(Store store, JsonObject user) {
        String userId = user.get("userId").getAsString();
        int read = Streaks.distinct(store, "content_reads", userId, "conId").size();
        int tests = 0;
        int correct = 0;
        for (JsonObject attempt : store.where("quiz_attempts", "userId", userId)) {
            tests++;
            correct += attempt.has("correct") ? attempt.get("correct").getAsInt() : 0;
        }
        JsonObject out = new JsonObject();
        out.addProperty("conRead", read);
        out.addProperty("testAttempted", tests);
        out.addProperty("totalCorrectQuestions", correct);
        out.addProperty("level", 1 + read / 10 + tests / 3 + correct / 10);
        return out;
    }
}
