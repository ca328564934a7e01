/*
 * STAND-IN part of the API server replacement: daily reading time (streaks), learning stats,
 * this week's minutes, recommendations and the streak leaderboard.
 * Tables: streaks {userId, date (yyyy-MM-dd), readtime (seconds)}; it reads users, contents
 * {conId, courseId, type ("test" for a test), title}, enrolments {userId, courseId},
 * content_reads {userId, conId} and quiz_attempts {userId, quizId} (a test content's conId is its quiz id).
 */
package com.valmerix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valmerix.server.ApiServer.ApiException;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Streaks {

    /** Seconds of reading that make a day count for the streak. */
    static final long DAY_GOAL = 600;
    static final int RECOMMENDED = 5;
    /** The image of a user without a photo: the app's own placeholder, loaded from its resources. */
    static final String DEFAULT_AVATAR = "android.resource://com.valmerix.class6/mipmap/user_icon_placeholder";

    static void register(ApiServer server) {
        Store store = server.store;
        server.register("SaveStreakData", p -> save(store, p));
        server.register("GetStreakdata", p -> stats(store, Users.require(store, p)));
        server.register("WeeklyStreakData", p -> weekly(store, Users.require(store, p)));
        server.register("Recommendations", p -> recommendations(store, Users.require(store, p)));
        server.register("StreakLeaderBoard", p -> leaderboard(store, p));
    }

    /**
     * Stores a day's reading time. The app sends the day's running total each time, so the day
     * keeps the largest total reported for it; the days add up in the stats and the leaderboard.
     */
    static JsonObject save(Store store, Map<String, String> p) throws ApiException {
        JsonObject user = Users.require(store, p);
        String date;
        long readTime;
        try {
            date = LocalDate.parse(p.get("date")).toString();
            readTime = Long.parseLong(p.get("readtime"));
        } catch (RuntimeException e) {
            throw new ApiException(400, "A date (yyyy-MM-dd) and a readtime in seconds are needed");
        }
        String userId = userId(user);
        JsonObject row = null;
        for (JsonObject r : store.where("streaks", "userId", userId)) {
            if (r.get("date").getAsString().equals(date)) {
                row = r;
            }
        }
        if (row == null) {
            row = new JsonObject();
            row.addProperty("userId", userId);
            row.addProperty("date", date);
            row.addProperty("readtime", readTime);
            store.insert("streaks", row);
        } else if (readTime > row.get("readtime").getAsLong()) {
            row.addProperty("readtime", readTime);
        }
        return ApiServer.status(200, "Streak saved");
    }

    static JsonObject stats(Store store, JsonObject user) {
        String userId = userId(user);
        TreeMap<LocalDate, Long> days = days(store, userId);
        long total = 0;
        int learningDays = 0;
        for (long seconds : days.values()) {
            total += seconds;
            if (seconds >= DAY_GOAL) {
                learningDays++;
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("totalReadTime", String.valueOf(total));
        out.addProperty("longestStreakCount", String.valueOf(longestStreak(days)));
        out.addProperty("totalLearningDays", String.valueOf(learningDays));
        out.addProperty("docCount", String.valueOf(distinct(store, "content_reads", userId, "conId").size()));
        out.addProperty("testCount", String.valueOf(distinct(store, "quiz_attempts", userId, "quizId").size()));
        out.addProperty("streakCount", String.valueOf(currentStreak(days, LocalDate.now())));
        return out;
    }

    /** The stored days of this week (Sunday to Saturday) with their read time in seconds. */
    static JsonArray weekly(Store store, JsonObject user) {
        LocalDate sunday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        JsonArray out = new JsonArray();
        for (Map.Entry<LocalDate, Long> day : days(store, userId(user)).entrySet()) {
            if (!day.getKey().isBefore(sunday) && day.getKey().isBefore(sunday.plusDays(7))) {
                JsonObject row = new JsonObject();
                row.addProperty("date", day.getKey().toString());
                row.addProperty("readTime", String.valueOf(day.getValue()));
                out.add(row);
            }
        }
        return out;
    }

    /** Documents and tests of the user's courses that the user has not read or taken yet. */
    static JsonObject recommendations(Store store, JsonObject user) {
        String userId = userId(user);
        Set<String> courses = distinct(store, "enrolments", userId, "courseId");
        Set<String> read = distinct(store, "content_reads", userId, "conId");
        Set<String> taken = distinct(store, "quiz_attempts", userId, "quizId");
        JsonObject out = new JsonObject();
        out.add("content", unseen(store, false, courses, read));
        out.add("test", unseen(store, true, courses, taken));
        return out;
    }

    /** Everyone with reading time, most minutes first. */
    static JsonArray leaderboard(Store store, Map<String, String> p) throws ApiException {
        Users.require(store, p);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : store.table("users")) {
            JsonObject user = e.getAsJsonObject();
            TreeMap<LocalDate, Long> days = days(store, userId(user));
            long seconds = 0;
            for (long s : days.values()) {
                seconds += s;
            }
            if (seconds == 0) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("userId", userId(user));
            row.addProperty("userName", user.has("name") ? user.get("name").getAsString() : "");
            String avatar = user.has("avatar") ? user.get("avatar").getAsString() : "";
            row.addProperty("userImage", avatar.isEmpty() ? DEFAULT_AVATAR : avatar);
            row.addProperty("streakReadAllMinutes", String.valueOf(seconds / 60));
            row.addProperty("streakCount", String.valueOf(currentStreak(days, LocalDate.now())));
            rows.add(row);
        }
        rows.sort((a, b) -> Long.compare(b.get("streakReadAllMinutes").getAsLong(), a.get("streakReadAllMinutes").getAsLong()));
        JsonArray out = new JsonArray();
        rows.forEach(out::add);
        return out;
    }

    private static String userId(JsonObject user) {
        return user.has("userId") ? user.get("userId").getAsString() : user.get("id").getAsString();
    }

    private static TreeMap<LocalDate, Long> days(Store store, String userId) {
        TreeMap<LocalDate, Long> days = new TreeMap<>();
        for (JsonObject row : store.where("streaks", "userId", userId)) {
            days.merge(LocalDate.parse(row.get("date").getAsString()), row.get("readtime").getAsLong(), Math::max);
        }
        return days;
    }

    /** Days in a row that reached the goal, ending today or yesterday (today may still come). */
    static int currentStreak(TreeMap<LocalDate, Long> days, LocalDate today) {
        LocalDate day = days.getOrDefault(today, 0L) >= DAY_GOAL ? today : today.minusDays(1);
        int count = 0;
        while (days.getOrDefault(day, 0L) >= DAY_GOAL) {
            count++;
            day = day.minusDays(1);
        }
        return count;
    }

    static int longestStreak(TreeMap<LocalDate, Long> days) {
        int longest = 0;
        int run = 0;
        LocalDate previous = null;
        for (Map.Entry<LocalDate, Long> day : days.entrySet()) {
            if (day.getValue() < DAY_GOAL) {
                run = 0;
            } else {
                run = previous != null && previous.plusDays(1).equals(day.getKey()) && run > 0 ? run + 1 : 1;
                longest = Math.max(longest, run);
            }
            previous = day.getKey();
        }
        return longest;
    }

    static Set<String> distinct(Store store, String table, String userId, String field) {
        Set<String> values = new HashSet<>();
        for (JsonObject row : store.where(table, "userId", userId)) {
            if (row.has(field)) {
                values.add(row.get(field).getAsString());
            }
        }
        return values;
    }

    /** Up to RECOMMENDED contents (tests or the others) of these courses not in seen. */
    private static JsonArray unseen(Store store, boolean tests, Set<String> courses, Set<String> seen) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.table("contents")) {
            JsonObject row = e.getAsJsonObject();
            String id = row.get("conId").getAsString();
            if (out.size() < RECOMMENDED && "test".equals(row.get("type").getAsString()) == tests
                    && courses.contains(row.get("courseId").getAsString()) && !seen.contains(id)) {
                JsonObject item = row.deepCopy();
                if (tests) {
                    item.addProperty("id", id);
                }
                out.add(item);
            }
        }
        return out;
    }
}
