/*
 * Builds a fresh Retrofit ApiInterface on each call. The base URL is read anew each time, and each
 * interface gets its own OkHttp client with equal connect and read timeouts. Gson converts
 * replies, and every callback is posted to the main looper, so ResponseResolver and receivers may
 * touch UI and dialogs directly.
 */
package com.valmerix.retrofit2;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the API interface. The server's address is the system property "api.base.url"
 * (default: the API server on this machine).
 */
public class RestClient {

    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";

    public static String getBaseUrl() {
        // Retrofit's builder requires the base URL to end in "/", so a property value without it
        // fails in getNewApiInterface.
        return System.getProperty("api.base.url", DEFAULT_BASE_URL);
    }

    public static ApiInterface getNewApiInterface() {
        // Thirty seconds for both connecting and reading.
        return getNewApiInterface(30);
    }

    public static ApiInterface getNewApiInterface(int timeoutSeconds) {
        // No client is reused: each interface opens its own connection pool, and the timeout
        // applies only to calls made through it.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                // Replies reach their callbacks on the main thread, as Retrofit does on a device.
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .build()
                .create(ApiInterface.class);
    }
}
