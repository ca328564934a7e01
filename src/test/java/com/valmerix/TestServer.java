/*
 * Test helper that replaces any running ApiServer with a new one on a fresh temporary copy of its
 * data. It also lets tests pump the Robolectric main looper until a condition holds, while server
 * calls finish.
 */
package com.valmerix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valmerix.server.ApiServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/**
 * Starts the API server replacement in-process on a free port, on a fresh copy of its data
 * folder, and points the app's base URL ("api.base.url") at it.
 */
public final class TestServer {

    /**
     * The one server of the test run; start() stops the previous one first, so each test begins
     * with unchanged seeded data.
     */
    private static ApiServer server;

    private TestServer() {
    }

    public static synchronized ApiServer start() {
        try {
            if (server != null) {
                server.stop();
            }
            Path data = Files.createTempDirectory("api-data");
            ApiServer.copyData(data);
            server = new ApiServer(data);
            // Port 0 is passed, and the port that start returns is the one written into the base
            // URL.
            int port = server.start(0);
            System.setProperty("api.base.url", "http://127.0.0.1:" + port + "/");
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Idling runs callbacks posted to the main thread, such as delivered responses; the
            // short sleep gives background threads time to post them.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
