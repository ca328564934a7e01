/*
 * Bridges a Retrofit Callback to two abstract hooks. A subclass is built with the activity, the
 * API name and the request text used in log lines. The optional flags decide whether the shared
 * loading dialog opens at construction and whether an error dialog appears. Every reply first
 * closes the loading dialog, if this resolver uses it. Then it goes to success() or, through
 * fail(), to failure(); each call reaches exactly one of them.
 */
package com.valmerix.retrofit2;

import android.app.Activity;

import com.valmerix.class6.R;
import com.valmerix.dialog.DialogHelper;
import com.valmerix.loading.LoadingDialogHelper;
import com.valmerix.util.Logger;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands a call's reply to success(T); a network error, an HTTP error status or an empty reply
 * reaches failure(APIError). With showLoading the loading dialog shows until the answer; with
 * showError the error's message shows before failure(APIError) runs.
 */
public abstract class ResponseResolver<T> implements Callback<T> {

    protected final Activity activity;
    protected final String apiName;
    protected final String requestInfo;
    /**
     * False unless a constructor that takes showError is used; the three-argument constructor
     * leaves both flags off.
     */
    private boolean showError;
    private boolean showLoading;

    public ResponseResolver(Activity activity, String apiName, String requestInfo) {
        this.activity = activity;
        this.apiName = apiName;
        this.requestInfo = requestInfo;
    }

    public ResponseResolver(Activity activity, boolean showError, String apiName, String requestInfo) {
        this(activity, apiName, requestInfo);
        this.showError = showError;
    }

    public ResponseResolver(Activity activity, boolean showError, boolean showLoading, String apiName, String requestInfo) {
        this(activity, showError, apiName, requestInfo);
        this.showLoading = showLoading;
        // The dialog is shared: a resolver that finds it already open does not open another. On
        // its reply it still dismisses the dialog, even if another call opened it.
        if (showLoading && !LoadingDialogHelper.isShowing()) {
            LoadingDialogHelper.show(activity);
        }
    }

    public abstract void success(T t);

    public abstract void failure(APIError error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Closing the dialog before the hooks lets success or failure open their own dialogs.
        dismissLoading();
        // A 2xx status with a null body counts as failure. For example, a 204 reply gives
        // APIError(204, response.message(), false).
        if (response.isSuccessful() && response.body() != null) {
            success(response.body());
            return;
        }
        String message = response.message();
        try {
            if (response.errorBody() != null) {
                // The error body's text replaces the status message. If reading it throws
                // IOException, the status message is kept.
                message = response.errorBody().string();
            }
        } catch (IOException ignored) {
        }
        Logger.log(apiName, "HTTP " + response.code() + ": " + message + " " + requestInfo);
        fail(new APIError(response.code(), message, false));
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        dismissLoading();
        Logger.log(apiName, "Failure: " + t + " " + requestInfo);
        // Every throwable gets the same message with code 0. Only noInternet tells an IOException,
        // such as a timeout, from other throwables.
        fail(new APIError(0, "Please check your internet connection and try again.", t instanceof IOException));
    }

    private void dismissLoading() {
        if (showLoading) {
            LoadingDialogHelper.dismiss();
        }
    }

    private void fail(APIError error) {
        if (showError) {
            // The error dialog is shown before failure() runs, so the subclass sees the error with
            // the dialog already up.
            DialogHelper.getInstance(activity).show(activity.getString(R.string.error), error.getMessage(), activity.getString(R.string.okay), true, null);
        }
        failure(error);
    }
}
