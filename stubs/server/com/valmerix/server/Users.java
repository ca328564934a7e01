/*
 * STAND-IN part of the API server replacement: users, their tokens and sign-in.
 */
package com.valmerix.server;

import com.google.gson.JsonObject;
import com.valmerix.server.ApiServer.ApiException;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

public class Users {

    static void register(ApiServer server) {
        Store store = server.store;
        server.register("LoginWithGoogle", p -> signIn(store, p.get("email"), p.get("name"), p.get("avatar")));
        server.register("LoginWithGoogleIdToken", p -> {
            JsonObject claims = idTokenClaims(p.get("idToken"));
            return signIn(store, claims.get("email").getAsString(),
                    claims.has("name") ? claims.get("name").getAsString() : "", "");
        });
        server.register("Signup", p -> {
            String email = Catalog.need(p, "Email");
            if (store.first("users", "email", email) != null) {
                throw new ApiException(402, "An account with this email already exists. Please sign in.");
            }
            JsonObject user = new JsonObject();
            user.addProperty("name", Catalog.need(p, "FullName").trim());
            user.addProperty("email", email);
            user.addProperty("password", Catalog.need(p, "Password"));
            user.addProperty("gender", Catalog.need(p, "Gender"));
            user.addProperty("registrationUrl", p.getOrDefault("registrationUrl", ""));
            store.insert("users", user);
            user.addProperty("userId", user.get("id").getAsLong());
            user.addProperty("token", UUID.randomUUID().toString());
            JsonObject out = session(store, user, true);
            // An account made from a shared link goes straight to the app, where the link opens.
            out.addProperty("showCourses", p.getOrDefault("registrationUrl", "").contains("URL: "));
            return out;
        });
        server.register("LoginWithPassword", p -> {
            JsonObject user = store.first("users", "email", p.get("email"));
            if (user == null || !user.has("password") || !user.get("password").getAsString().equals(p.get("password"))) {
                throw new ApiException(401, "Invalid email or password");
            }
            user.addProperty("token", UUID.randomUUID().toString());
            return session(store, user, false);
        });
    }

    /** A user row's id as the other tables keep it. */
    static String userId(JsonObject user) {
        return user.get("userId").getAsString();
    }

    /** The user whose token the request carries; 401 without one. */
    public static JsonObject require(Store store, Map<String, String> params) throws ApiException {
        String token = params.get("token");
        JsonObject user = token == null || token.isEmpty() ? null : store.first("users", "token", token);
        if (user == null) {
            throw new ApiException(401, "Please sign in again");
        }
        return user;
    }

    private static JsonObject signIn(Store store, String email, String name, String avatar) throws ApiException {
        if (email == null || email.isEmpty()) {
            throw new ApiException(400, "An email is needed");
        }
        JsonObject user = store.first("users", "email", email);
        boolean newUser = user == null;
        if (newUser) {
            user = new JsonObject();
            user.addProperty("email", email);
            user.addProperty("name", name);
            user.addProperty("avatar", avatar);
            store.insert("users", user);
            user.addProperty("userId", user.get("id").getAsLong());
        }
        user.addProperty("token", UUID.randomUUID().toString());
        return session(store, user, newUser);
    }

    /** The user as the app's UserData reads it (no password), a member while a subscription runs. */
    static JsonObject session(Store store, JsonObject user, boolean newUser) {
        JsonObject out = user.deepCopy();
        out.remove("password");
        out.addProperty("newUser", newUser);
        out.addProperty("isSubscribed", Subscriptions.endDate(store, user) != null);
        return out;
    }

    /** The claims of a JWT ID token: its middle part, base64url-encoded JSON. */
    private static JsonObject idTokenClaims(String idToken) throws ApiException {
        String[] parts = idToken == null ? new String[0] : idToken.split("\\.");
        if (parts.length < 2) {
            throw new ApiException(400, "Invalid ID token");
        }
        String json = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
        return JsonParser.parseString(json).getAsJsonObject();
    }
}
