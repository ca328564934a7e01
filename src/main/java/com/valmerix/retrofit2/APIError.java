/*
 * Immutable failure record that ResponseResolver fills. statusCode is the HTTP code from
 * onResponse, or 0 from onFailure. There noInternet is true only when the throwable was an
 * IOException.
 */
package com.valmerix.retrofit2;

/**
 * A failed API call: no connection, an HTTP error status or a reply that could not be read.
 */
public class APIError {

    private final int statusCode;
    private final String message;
    private final boolean noInternet;

    public APIError(int statusCode, String message, boolean noInternet) {
        this.statusCode = statusCode;
        this.message = message;
        this.noInternet = noInternet;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isNoInternet() {
        return noInternet;
    }
}
