/*
 * STAND-IN part of the API server replacement: the catalogue (categories and courses), search and
 * enrolments. Tables: categories (id, title, orderBy, parentId, heading), courses (courseId,
 * title, categoryId, image, name, counts) and enrolments (userId, courseId). A category with
 * pickCourses lists its courses to pick from; another leaf is joined as a whole. The catalogue is
 * open to all (a new account browses it before its sign-up completes); enrolling needs the token.
 */
package com.valmerix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valmerix.server.ApiServer.ApiException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Catalog {

    static void register(ApiServer server) {
        Store store = server.store;
        server.register("GetMainCategoriesList", p -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : store.where("categories", "parentId", "0")) {
                out.add(category(c));
            }
            return out;
        });
        server.register("GetSubCategoriesListDivided", p -> {
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            for (JsonObject c : store.where("categories", "parentId", need(p, "MainCategoryId"))) {
                String heading = c.has("heading") ? c.get("heading").getAsString() : "";
                groups.computeIfAbsent(heading, h -> new JsonArray()).add(category(c));
            }
            JsonArray out = new JsonArray();
            for (Map.Entry<String, JsonArray> group : groups.entrySet()) {
                JsonObject row = new JsonObject();
                row.addProperty("catTitleHeading", group.getKey());
                row.add("subCategoryList", group.getValue());
                out.add(row);
            }
            return out;
        });
        server.register("Enroll_GetSubCategoriesOrCoursesList", p -> {
            String categoryId = need(p, "CategoryId");
            JsonArray out = new JsonArray();
            List<JsonObject> children = store.where("categories", "parentId", categoryId);
            if (!children.isEmpty()) {
                for (JsonObject c : children) {
                    JsonObject row = new JsonObject();
                    row.addProperty("id", c.get("id").getAsString());
                    row.addProperty("categoryTitle", c.get("title").getAsString());
                    row.addProperty("orderBy", c.get("orderBy").getAsInt());
                    out.add(row);
                }
                return out;
            }
            JsonObject category = store.first("categories", "id", categoryId);
            if (category == null) {
                throw new ApiException(404, "No such category: " + categoryId);
            }
            if (category.has("pickCourses") && category.get("pickCourses").getAsBoolean()) {
                for (JsonObject course : store.where("courses", "categoryId", categoryId)) {
                    out.add(course(store, course));
                }
            } else {
                // A leaf whose courses are taken together: the app offers to join the whole category.
                JsonObject row = new JsonObject();
                row.addProperty("status", 200);
                out.add(row);
            }
            return out;
        });
        server.register("GetCategoriesCoursesList", p -> {
            JsonArray out = new JsonArray();
            for (String id : need(p, "CategoryIds").split(",")) {
                for (JsonObject course : store.where("courses", "categoryId", id.trim())) {
                    out.add(course(store, course));
                }
            }
            return out;
        });
        server.register("Search_Course_With_Categories", p -> {
            String query = need(p, "query").toLowerCase(Locale.ROOT);
            JsonArray courses = new JsonArray();
            for (JsonElement e : store.table("courses")) {
                if (matches(e.getAsJsonObject(), query)) {
                    courses.add(course(store, e.getAsJsonObject()));
                }
            }
            JsonArray categories = new JsonArray();
            for (JsonElement e : store.table("categories")) {
                if (matches(e.getAsJsonObject(), query)) {
                    categories.add(category(e.getAsJsonObject()));
                }
            }
            JsonObject out = new JsonObject();
            out.add("courses", courses);
            out.add("categories", categories);
            return out;
        });
        server.register("EnrollMultipleCourses", p -> {
            JsonObject user = Users.require(store, p);
            List<String> ids = new ArrayList<>();
            for (String id : need(p, "CourseIdListCommaSeprated").split(",")) {
                if (store.first("courses", "courseId", id.trim()) == null) {
                    throw new ApiException(404, "No such course: " + id);
                }
                ids.add(id.trim());
            }
            for (String id : ids) {
                enrol(store, user, id);
            }
            return ApiServer.status(200, "Enrolled in " + ids.size() + " courses");
        });
        server.register("Enroll_CategoryCourses", p -> {
            JsonObject user = Users.require(store, p);
            String categoryId = need(p, "catId");
            if (store.first("categories", "id", categoryId) == null) {
                throw new ApiException(404, "No such category: " + categoryId);
            }
            List<JsonObject> courses = store.where("courses", "categoryId", categoryId);
            for (JsonObject course : courses) {
                enrol(store, user, course.get("courseId").getAsString());
            }
            return ApiServer.status(200, "Enrolled in " + courses.size() + " courses");
        });
    }

    static String need(Map<String, String> params, String name) throws ApiException {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new ApiException(400, name + " is needed");
        }
        return value;
    }

    private static boolean matches(JsonObject row, String query) {
        return row.get("title").getAsString().toLowerCase(Locale.ROOT).contains(query);
    }

    private static JsonObject category(JsonObject c) {
        JsonObject out = new JsonObject();
        out.addProperty("id", c.get("id").getAsString());
        out.addProperty("title", c.get("title").getAsString());
        out.addProperty("orderBy", c.get("orderBy").getAsInt());
        return out;
    }

    /** A course as the app reads it; enrolled is the number of users enrolled in it. */
    private static JsonObject course(Store store, JsonObject course) {
        JsonObject out = course.deepCopy();
        out.remove("categoryId");
        out.addProperty("enrolled", store.where("enrolments", "courseId", course.get("courseId").getAsString()).size());
        return out;
    }

    private static void enrol(Store store, JsonObject user, String courseId) {
        String userId = user.get("userId").getAsString();
        for (JsonObject row : store.where("enrolments", "courseId", courseId)) {
            if (row.get("userId").getAsString().equals(userId)) {
                return;
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("userId", user.get("userId").getAsLong());
        row.addProperty("courseId", courseId);
        store.insert("enrolments", row);
    }

}
