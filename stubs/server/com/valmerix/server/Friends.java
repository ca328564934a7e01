/*
 * STAND-IN part of the API server replacement: friends and contacts. A user's friends are the
 * users whose email is among the contacts the user saved, or who saved the user's email; they are
 * ranked by their best stored score on a quiz (table quiz_attempts). Also serves the People API's
 * connections list (GET v1/people/me/connections), which the google-api-services-people client
 * calls when its root URL is this server: the Google contacts of the account whose access token
 * the request carries (table google_people, by "owner" email), paged.
 */
package com.valmerix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valmerix.server.ApiServer.ApiException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Friends {

    static void register(ApiServer server) {
        Store store = server.store;
        server.register("SaveGoogleContacts", p -> saveContacts(store, p));
        server.register("GetListOfFriendsForChallenge", p -> friendsForChallenge(store, p));
        server.register("v1/people/me/connections", p -> connections(store, p));
    }

    private static JsonObject saveContacts(Store store, Map<String, String> p) throws ApiException {
        JsonObject user = Users.require(store, p);
        String userId = user.get("userId").getAsString();
        JsonArray contacts;
        try {
            contacts = JsonParser.parseString(p.getOrDefault("contacts", "")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiException(400, "Invalid contacts");
        }
        int saved = 0;
        for (JsonElement e : contacts) {
            JsonObject contact = e.getAsJsonObject();
            String email = text(contact, "email");
            String phone = text(contact, "phone");
            boolean known = false;
            for (JsonObject row : store.where("contacts", "userId", userId)) {
                known |= text(row, "email").equalsIgnoreCase(email) && text(row, "phone").equals(phone);
            }
            if (!known) {
                JsonObject row = new JsonObject();
                row.addProperty("userId", user.get("userId").getAsLong());
                row.addProperty("name", text(contact, "name"));
                row.addProperty("email", email);
                row.addProperty("phone", phone);
                store.insert("contacts", row);
                saved++;
            }
        }
        return ApiServer.status(200, saved + " contacts saved");
    }

    private static JsonArray friendsForChallenge(Store store, Map<String, String> p) throws ApiException {
        JsonObject user = Users.require(store, p);
        String quizId = p.getOrDefault("QuizId", "");
        List<JsonObject> friends = new ArrayList<>();
        for (JsonElement e : store.table("users")) {
            JsonObject other = e.getAsJsonObject();
            if (!other.get("userId").getAsString().equals(user.get("userId").getAsString())
                    && (hasContact(store, user, other) || hasContact(store, other, user))) {
                JsonObject friend = new JsonObject();
                friend.addProperty("userId", other.get("userId").getAsLong());
                friend.addProperty("name", text(other, "name"));
                double best = 0;
                for (JsonObject attempt : store.where("quiz_attempts", "userId", other.get("userId").getAsString())) {
                    if (text(attempt, "quizId").equals(quizId)) {
                        best = Math.max(best, attempt.get("score").getAsDouble());
                    }
                }
                friend.addProperty("score", best);
                friends.add(friend);
            }
        }
        friends.sort(Comparator.comparingDouble((JsonObject f) -> -f.get("score").getAsDouble())
                .thenComparing(f -> f.get("name").getAsString()));
        JsonArray out = new JsonArray();
        for (JsonObject friend : friends) {
            friend.addProperty("rank", out.size() + 1);
            out.add(friend);
        }
        return out;
    }

    /** Whether owner saved a contact with the other user's email. */
    private static boolean hasContact(Store store, JsonObject owner, JsonObject other) {
        for (JsonObject row : store.where("contacts", "userId", owner.get("userId").getAsString())) {
            if (!text(row, "email").isEmpty() && text(row, "email").equalsIgnoreCase(text(other, "email"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * One page of the Google account's connections, as the People API answers it. The access
     * token (Authorization: Bearer) is the one the device's Google Play services handed out: its
     * middle part is base64url JSON naming the account's "email" and the granted "scope".
     */
    private static JsonObject connections(Store store, Map<String, String> p) throws ApiException {
        String authorization = p.getOrDefault("Authorization", "");
        String[] parts = authorization.replaceFirst("^Bearer ", "").split("\\.");
        JsonObject claims;
        try {
            // Only the token's middle segment is decoded, with no check of signature or expiry, so
            // any well-formed token naming an email and the contacts scope is accepted; the People
            // API itself has Google validate the access token and answers 401 for one it does not
            // accept.
            claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiException(401, "Request had invalid authentication credentials.");
        }
        if (!text(claims, "scope").contains("https://www.googleapis.com/auth/contacts.readonly")) {
            throw new ApiException(403, "Request had insufficient authentication scopes.");
        }
        String personFields = p.getOrDefault("personFields", "");
        if (personFields.isEmpty()) {
            throw new ApiException(400, "personFields mask is required.");
        }
        // Any name in personFields is accepted here, and it is copied whenever the stored row has
        // a property of that name; the People API rejects a mask path that is not one of its
        // documented person fields with a 400 error.
        Set<String> fields = new HashSet<>(List.of(personFields.split(",")));
        List<JsonObject> people = store.where("google_people", "owner", text(claims, "email"));
        int pageSize = Math.min(1000, Integer.parseInt(p.getOrDefault("pageSize", "100")));
        // The page token is read as a plain row offset that the client can change, and a
        // non-numeric token throws here instead of giving an API error; the People API hands out
        // opaque page tokens.
        int from = Integer.parseInt(p.getOrDefault("pageToken", "0"));
        JsonArray page = new JsonArray();
        for (JsonObject person : people.subList(Math.min(from, people.size()), Math.min(from + pageSize, people.size()))) {
            JsonObject out = new JsonObject();
            out.add("resourceName", person.get("resourceName"));
            for (String field : fields) {
                if (person.has(field)) {
                    out.add(field, person.get(field));
                }
            }
            page.add(out);
        }
        JsonObject response = new JsonObject();
        response.add("connections", page);
        if (from + pageSize < people.size()) {
            response.addProperty("nextPageToken", String.valueOf(from + pageSize));
        }
        response.addProperty("totalPeople", people.size());
        response.addProperty("totalItems", people.size());
        return response;
    }

    private static String text(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }
}
