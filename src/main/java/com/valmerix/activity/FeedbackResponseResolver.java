/*
 * Handles the reply to the feedback request by writing either the server message or the failure
 * message to Logger under "AddFeedback". Nothing is shown to the user and no retry is made.
 */
package com.valmerix.activity;

import android.app.Activity;

import com.valmerix.datamodels.StatusMessage;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.util.Logger;

/**
 * The answer to the exit survey's AddFeedback: the screen is already closed, so it is only logged.
 */
class FeedbackResponseResolver extends ResponseResolver<StatusMessage> {
    final FeedbackSubmitClickListener listener;

    FeedbackResponseResolver(FeedbackSubmitClickListener listener, Activity activity, String api, String info) {
        // The activity, the API name and the request info pass to ResponseResolver's constructor
        // unchanged.
        super(activity, api, info);
        this.listener = listener;
    }

    @Override
    public void success(StatusMessage statusMessage) {
        Logger.log("AddFeedback", statusMessage.getMessage());
    }

    @Override
    public void failure(APIError error) {
        Logger.log("AddFeedback", error.getMessage());
    }
}
