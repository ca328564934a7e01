package com.valmerix.retrofit2;

import android.app.Activity;

import com.valmerix.util.Logger;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands a call's reply to success(T); a network error, an HTTP error status or an empty reply
 * reaches failure(APIError).
 */
public abstract class ResponseResolver<T> implements Callback<T> {

    protected final Activity activity;
    protected final String apiName;
    protected final String requestInfo;

    public ResponseResolver(Activity activity, String apiName, String requestInfo) {
        this.activity = activity;
        this.apiName = apiName;
        this.requestInfo = requestInfo;
    }

    public ResponseResolver(Activity activity, boolean showError, String apiName, String requestInfo) {
        this(activity, apiName, requestInfo);
    }

    public ResponseResolver(Activity activity, boolean showError, boolean showLoading, String apiName, String requestInfo) {
        this(activity, apiName, requestInfo);
    }

    public abstract void success(T t);

    public abstract void failure(APIError error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful() && response.body() != null) {
            success(response.body());
            return;
        }
        String message = response.message();
        try {
            if (response.errorBody() != null) {
                message = response.errorBody().string();
            }
        } catch (IOException ignored) {
        }
        Logger.log(apiName, "HTTP " + response.code() + ": " + message + " " + requestInfo);
        failure(new APIError(response.code(), message, false));
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Logger.log(apiName, "Failure: " + t + " " + requestInfo);
        failure(new APIError(0, "Please check your internet connection and try again.", t instanceof IOException));
    }
}
