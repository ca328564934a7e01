/*
 * STAND-IN: the replacement for the course backend that the app's RestClient calls (the real
 * server cannot be had). A small HTTP server on the JDK's com.sun.net.httpserver: each endpoint is
 * POST (or GET) /NAME with form (or query) parameters and answers JSON computed from its data file
 * folder (a copy of stubs/server/data/). Start: see the README.
 */
package com.valmerix.server;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ApiServer {

    /** An answer of the app's StatusMessage shape. */
    static JsonObject status(int status, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("status", status);
        out.addProperty("message", message);
        return out;
    }

    /** One endpoint: the request's parameters in, the object to answer as JSON out. */
    public interface Endpoint {
        Object handle(Map<String, String> params) throws ApiException;
    }

    /** An answer with an HTTP error status and a message. */
    public static class ApiException extends Exception {
        final int status;

        public ApiException(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public final Store store;
    /** How many calls each endpoint has answered (a test waits on it for a reply that changes nothing). */
    public final Map<String, Integer> answered = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Gson gson = new Gson();
    private HttpServer http;

    public ApiServer(Path dataDir) throws IOException {
        store = new Store(dataDir);
        Users.register(this);
        Quizzes.register(this);
        Courses.register(this);
        Catalog.register(this);
        Subscriptions.register(this);
        Streaks.register(this);
        Friends.register(this);
        Home.register(this);
        Contents.register(this);
        Notifications.register(this);
    }

    public void register(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** Starts listening on 127.0.0.1:port (0: a free port) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null) {
            params.put("Authorization", authorization);
        }
        int status = 200;
        String body;
        Endpoint endpoint = endpoints.get(name);
        try {
            if (endpoint == null) {
                throw new ApiException(404, "No such API: " + name);
            }
            Object result;
            synchronized (store) {
                result = endpoint.handle(params);
                store.save();
            }
            body = gson.toJson(result);
        } catch (ApiException e) {
            status = e.status;
            body = e.getMessage();
        } catch (RuntimeException e) {
            status = 400;
            body = "Bad request: " + e;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        answered.merge(name, 1, Integer::sum);
    }

    /** Copies the shipped data folder (stubs/server/data/) to dir. */
    public static void copyData(Path dir) throws IOException {
        Files.createDirectories(dir);
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("stubs/server/data"), "*.json")) {
            for (Path file : files) {
                Files.copy(file, dir.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static Map<String, String> parse(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /**
     * Serves on 127.0.0.1:8080 (or the "api.port" property) until stopped. Its data is
     * target/api-data/, first copied from stubs/server/data/.
     */
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("api.port", "8080"));
        Path data = Paths.get("target/api-data");
        if (!Files.exists(data)) {
            copyData(data);
        }
        System.out.println("API server on http://127.0.0.1:" + new ApiServer(data).start(port) + "/ with " + data);
    }
}
