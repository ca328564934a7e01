/*
 * STAND-IN part of the API server replacement: its data, a folder of tables, each NAME.json an
 * array of objects, read at start and written back after every call that changed them.
 */
package com.valmerix.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class Store {

    private final Path dir;
    private final JsonObject data = new JsonObject();
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    Store(Path dir) throws IOException {
        this.dir = dir;
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
            for (Path file : files) {
                String name = file.getFileName().toString().replaceAll("\\.json$", "");
                data.add(name, JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)));
            }
        }
    }

    /** The table of this name (created empty when missing). */
    public JsonArray table(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The rows of a table whose field equals the value (compared as text). */
    public List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : table(table)) {
            JsonObject row = e.getAsJsonObject();
            if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    public JsonObject first(String table, String field, String value) {
        List<JsonObject> rows = where(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds a row, giving it the next numeric "id" when it has none, and returns it. */
    public JsonObject insert(String table, JsonObject row) {
        if (!row.has("id")) {
            long max = 0;
            for (JsonElement e : table(table)) {
                JsonObject r = e.getAsJsonObject();
                if (r.has("id")) {
                    max = Math.max(max, r.get("id").getAsLong());
                }
            }
            row.addProperty("id", max + 1);
        }
        table(table).add(row);
        return row;
    }

    void save() throws IOException {
        for (String name : data.keySet()) {
            Path file = dir.resolve(name + ".json");
            String json = gson.toJson(data.get(name));
            if (!Files.exists(file) || !Files.readString(file, StandardCharsets.UTF_8).equals(json)) {
                Files.writeString(file, json, StandardCharsets.UTF_8);
            }
        }
    }
}
