/*
 * STAND-IN part of the API server replacement: quizzes with their questions and answers, the
 * answers saved during a one-time quiz, scoring of the ended quiz, practice ranks, topic and
 * dynamic tests and question reports (share links: Courses' CreateWebUrl).
 */
package com.valmerix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valmerix.server.ApiServer.ApiException;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Quizzes {

    /** One-time quizzes a non-subscriber may start a day; a subscriber gets SUBSCRIBER_DAILY_LIMIT. */
    static final int FREE_DAILY_LIMIT = 5;
    static final int SUBSCRIBER_DAILY_LIMIT = 25;
    /** Dynamic tests a non-subscriber may make a day. */
    static final int FREE_DYNAMIC_LIMIT = 3;

    static void register(ApiServer server) {
        Store store = server.store;
        server.register("Test_Attempt", p -> attempt(store, p));
        server.register("Test_OneTime_SaveQuestionsAnswer", p -> {
            JsonObject user = Users.require(store, p);
            saveAnswer(store, user, p);
            return ApiServer.status(200, "Answer saved");
        });
        server.register("Test_OneTime_EndQuiz", p -> endQuiz(store, p));
        server.register("quizResultPracticeStats", p -> practiceStats(store, p));
        server.register("Test_Start_Topic", p -> {
            Users.require(store, p);
            JsonObject out = new JsonObject();
            out.addProperty("title", p.get("topicId"));
            out.add("ques", questions(store.where("quiz_questions", "topicId", p.get("topicId")), null, true));
            return out;
        });
        server.register("Test_Dynamic_Course", p -> dynamicTest(store, p));
        server.register("Test_ReportQuestion", p -> report(store, p));
    }

    private static boolean subscribed(Store store, JsonObject user) {
        return Subscriptions.endDate(store, user) != null;
    }

    private static JsonObject quiz(Store store, String field, String value) throws ApiException {
        JsonObject quiz = value == null ? null : store.first("quizzes", field, value);
        if (quiz == null) {
            throw new ApiException(404, "This test is not available");
        }
        return quiz;
    }

    /** The rows of a table that belong to the user and have the field's value. */
    static List<JsonObject> mine(Store store, String table, JsonObject user, String field, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : store.where(table, "userId", Users.userId(user))) {
            if (row.get(field).getAsString().equals(value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The questions as the app reads them: with the user's saved answers; the key only when asked. */
    private static JsonArray questions(List<JsonObject> rows, Map<String, String> userAnswers, boolean withKey) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject q = row.deepCopy();
            if (!withKey) {
                q.remove("answer");
            }
            String id = row.get("id").getAsString();
            if (userAnswers != null && userAnswers.containsKey(id)) {
                q.addProperty("userAnswer", userAnswers.get(id));
            }
            out.add(q);
        }
        return out;
    }

    private static JsonObject attempt(Store store, Map<String, String> p) throws ApiException {
        JsonObject user = Users.require(store, p);
        JsonObject quiz = quiz(store, "guid", p.get("quizguid"));
        String quizId = quiz.get("id").getAsString();
        String today = LocalDate.now().toString();
        List<JsonObject> starts = mine(store, "quiz_starts", user, "quizId", quizId);
        boolean ended = !mine(store, "quiz_attempts", user, "quizId", quizId).isEmpty();
        JsonObject out = new JsonObject();
        out.addProperty("id", quiz.get("id").getAsLong());
        out.addProperty("title", quiz.get("title").getAsString());
        out.addProperty("isUseCalculator", quiz.get("isUseCalculator").getAsString());
        if (starts.isEmpty()) {
            int startedToday = 0;
            for (JsonObject row : store.where("quiz_starts", "userId", Users.userId(user))) {
                if (row.get("date").getAsString().equals(today)) {
                    startedToday++;
                }
            }
            int limit = subscribed(store, user) ? SUBSCRIBER_DAILY_LIMIT : FREE_DAILY_LIMIT;
            if (startedToday >= limit) {
                out.addProperty("attemptLimit", limit);
                out.addProperty("attemptMessage", "You have attempted " + limit + " tests today. Come back tomorrow!");
                out.add("questions", new JsonArray());
                return out;
            }
            JsonObject start = new JsonObject();
            start.addProperty("userId", Users.userId(user));
            start.addProperty("quizId", quizId);
            start.addProperty("date", today);
            start.addProperty("startedAt", System.currentTimeMillis());
            store.insert("quiz_starts", start);
            starts.add(start);
        }
        long elapsedSeconds = (System.currentTimeMillis() - starts.get(0).get("startedAt").getAsLong()) / 1000;
        out.addProperty("remainingSeconds", Math.max(0, quiz.get("duration").getAsLong() * 60 - elapsedSeconds));
        Map<String, String> answers = new java.util.HashMap<>();
        for (JsonObject row : mine(store, "quiz_answers", user, "quizId", quizId)) {
            answers.put(row.get("questionId").getAsString(), row.get("selectedValue").getAsString());
        }
        // The answer key goes out only once the user has ended the quiz (practice).
        out.add("questions", questions(store.where("quiz_questions", "quizId", quizId), answers, ended));
        return out;
    }

    private static void saveAnswer(Store store, JsonObject user, Map<String, String> p) throws ApiException {
        String quizId = quiz(store, "id", p.get("quizid")).get("id").getAsString();
        if (!mine(store, "quiz_attempts", user, "quizId", quizId).isEmpty()) {
            // An ended one-time quiz takes no more answers, nor a second end (endQuiz saves first).
            throw new ApiException(409, "You have already ended this test");
        }
        JsonObject question = store.first("quiz_questions", "id", p.get("QuestionId"));
        if (question == null || !question.get("quizId").getAsString().equals(quizId)) {
            throw new ApiException(404, "No such question in this test");
        }
        JsonObject row = null;
        for (JsonObject r : mine(store, "quiz_answers", user, "quizId", quizId)) {
            if (r.get("questionId").getAsString().equals(p.get("QuestionId"))) {
                row = r;
            }
        }
        if (row == null) {
            row = new JsonObject();
            row.addProperty("userId", Users.userId(user));
            row.addProperty("quizId", quizId);
            row.addProperty("questionId", p.get("QuestionId"));
            store.insert("quiz_answers", row);
        }
        row.addProperty("selectedValue", p.get("selectedValue"));
        row.addProperty("timeTaken", Long.parseLong(p.getOrDefault("timeTaken", "0")));
    }

    private static JsonObject endQuiz(Store store, Map<String, String> p) throws ApiException {
        JsonObject user = Users.require(store, p);
        saveAnswer(store, user, p);
        String quizId = p.get("quizid");
        Map<String, String> answers = new java.util.HashMap<>();
        for (JsonObject row : mine(store, "quiz_answers", user, "quizId", quizId)) {
            answers.put(row.get("questionId").getAsString(), row.get("selectedValue").getAsString());
        }
        double score = 0;
        int correct = 0;
        int incorrect = 0;
        for (JsonObject q : store.where("quiz_questions", "quizId", quizId)) {
            String chosen = answers.get(q.get("id").getAsString());
            if (chosen == null || chosen.isEmpty() || chosen.equalsIgnoreCase("N")) {
                continue;
            }
            if (chosen.equalsIgnoreCase(q.get("answer").getAsString())) {
                correct++;
                score += Double.parseDouble(q.get("marks").getAsString());
            } else {
                incorrect++;
                score -= Double.parseDouble(q.get("negative").getAsString());
            }
        }
        JsonObject attempt = new JsonObject();
        attempt.addProperty("userId", Users.userId(user));
        attempt.addProperty("quizId", quizId);
        attempt.addProperty("score", score);
        attempt.addProperty("correct", correct);
        attempt.addProperty("incorrect", incorrect);
        attempt.addProperty("date", LocalDate.now().toString());
        store.insert("quiz_attempts", attempt);
        return ApiServer.status(200, "Your score: " + score);
    }

    private static JsonObject practiceStats(Store store, Map<String, String> p) throws ApiException {
        Users.require(store, p);
        quiz(store, "id", p.get("QuizId"));
        double current = Double.parseDouble(p.get("CurrentScore"));
        List<JsonObject> attempts = store.where("quiz_attempts", "quizId", p.get("QuizId"));
        int better = 0;
        int below = 0;
        for (JsonObject a : attempts) {
            double score = a.get("score").getAsDouble();
            if (score > current) {
                better++;
            } else if (score < current) {
                below++;
            }
        }
        int total = attempts.size() + 1;
        JsonObject out = new JsonObject();
        out.addProperty("rank", better + 1);
        out.addProperty("totalAttempt", total);
        out.addProperty("percentile", String.format(java.util.Locale.US, "%.1f", below * 100.0 / total));
        return out;
    }

    private static JsonObject dynamicTest(Store store, Map<String, String> p) throws ApiException {
        JsonObject user = Users.require(store, p);
        String today = LocalDate.now().toString();
        int madeToday = 0;
        for (JsonObject row : store.where("dynamic_tests", "userId", Users.userId(user))) {
            if (row.get("date").getAsString().equals(today)) {
                madeToday++;
            }
        }
        if (!subscribed(store, user) && madeToday >= FREE_DYNAMIC_LIMIT) {
            throw new ApiException(403, "You have made " + FREE_DYNAMIC_LIMIT
                    + " dynamic tests today. Join Infinity to make as many as you want.");
        }
        int count = Integer.parseInt(p.get("count"));
        int level = Integer.parseInt(p.getOrDefault("quesLevel", "0"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject q : store.where("quiz_questions", "courseId", p.get("couId"))) {
            if (rows.size() < count && (level == 0 || q.get("level").getAsInt() == level)) {
                rows.add(q);
            }
        }
        JsonObject made = new JsonObject();
        made.addProperty("userId", Users.userId(user));
        made.addProperty("courseId", p.get("couId"));
        made.addProperty("count", rows.size());
        made.addProperty("date", today);
        store.insert("dynamic_tests", made);
        JsonObject out = new JsonObject();
        out.addProperty("title", "Dynamic test");
        out.add("ques", questions(rows, null, true));
        return out;
    }

    private static JsonObject report(Store store, Map<String, String> p) throws ApiException {
        JsonObject user = Users.require(store, p);
        String message = p.getOrDefault("ErrorMessage", "").trim();
        if (message.isEmpty()) {
            throw new ApiException(400, "Please give some explanation");
        }
        JsonObject out;
        if (store.first("quiz_questions", "id", p.get("QuestionId")) == null) {
            out = ApiServer.status(404, "This question is no longer in the test.");
            out.addProperty("headerText", "Question not found");
            return out;
        }
        for (JsonElement e : store.where("quiz_reports", "userId", Users.userId(user))) {
            if (e.getAsJsonObject().get("questionId").getAsString().equals(p.get("QuestionId"))) {
                out = ApiServer.status(409, "You have already reported this question. The teacher will check it.");
                out.addProperty("headerText", "Already reported");
                return out;
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("userId", Users.userId(user));
        row.addProperty("questionId", p.get("QuestionId"));
        row.addProperty("message", message);
        store.insert("quiz_reports", row);
        return ApiServer.status(200, "Thank you for reporting");
    }
}
