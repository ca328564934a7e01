/*
 * STAND-IN part of the API server replacement: the content page and questions asked on it.
 * Tables: contents (conId, courseId, title, type, content, price: a priced item is locked for
 * users without a running subscription), forum_questions (userId, title, courseId, contentId),
 * content_reads (userId, conId: a page the user could read).
 */
package com.valmerix.server;

import com.google.gson.JsonObject;
import com.valmerix.server.ApiServer.ApiException;

import java.util.Map;

public class Contents {

    static void register(ApiServer server) {
        Store store = server.store;
        server.register("Content_Page", p -> page(store, Users.require(store, p), p));
        server.register("Forum_SaveQuestion", p -> {
            JsonObject user = Users.require(store, p);
            JsonObject question = new JsonObject();
            question.addProperty("userId", user.get("userId").getAsString());
            question.addProperty("title", Catalog.need(p, "Question").trim());
            question.addProperty("courseId", p.getOrDefault("CourseId", ""));
            question.addProperty("contentId", p.getOrDefault("ContentId", ""));
            store.insert("forum_questions", question);
            JsonObject out = ApiServer.status(200, "Your question was posted");
            out.addProperty("forumId", question.get("id").getAsString());
            return out;
        });
    }

    /** A page by conId, else by guidWithType ("conId_type"), as ContentPageResponse reads it. */
    private static JsonObject page(Store store, JsonObject user, Map<String, String> p) throws ApiException {
        String conId = p.getOrDefault("conId", "0");
        if (conId.isEmpty() || conId.equals("0")) {
            String guid = p.getOrDefault("guidWithType", "");
            conId = guid.contains("_") ? guid.substring(0, guid.lastIndexOf('_')) : guid;
        }
        JsonObject content = store.first("contents", "conId", conId);
        if (content == null) {
            throw new ApiException(404, "This content is no longer available");
        }
        boolean priced = content.has("price");
        boolean permission = !priced || Subscriptions.endDate(store, user) != null;
        JsonObject out = new JsonObject();
        out.addProperty("conId", conId);
        out.addProperty("guid", conId);
        out.add("type", content.get("type"));
        out.add("title", content.get("title"));
        out.add("couId", content.get("courseId"));
        out.addProperty("permission", permission);
        out.addProperty("isPurchaseable", priced);
        out.addProperty("price", priced ? content.get("price").getAsString() : "");
        if (permission) {
            // A page read counts on the streak screen (Streaks: docCount, recommendations).
            JsonObject read = new JsonObject();
            read.addProperty("userId", user.get("userId").getAsString());
            read.addProperty("conId", conId);
            store.insert("content_reads", read);
        }
        if (permission && content.has("content")) {
            out.add("content", content.get("content"));
        }
        return out;
    }
}
