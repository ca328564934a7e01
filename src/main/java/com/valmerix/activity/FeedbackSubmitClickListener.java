/*
 * Validates the feedback text, sends it with device details to the feedback API, then closes both
 * the dialog and the activity.
 */
package com.valmerix.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import com.valmerix.class6.R;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.util.AppUtils;
import com.valmerix.util.FieldValidator;

class FeedbackSubmitClickListener implements View.OnClickListener {
    final FeedbackDialogShowListener listener;
    final DialogInterface dialog;

    FeedbackSubmitClickListener(final FeedbackDialogShowListener feedbackDialogShowListener, final DialogInterface dialogInterface) {
        this.listener = feedbackDialogShowListener;
        this.dialog = dialogInterface;
    }

    @Override
    public void onClick(View view) {
        // If the field is empty, nothing else runs and the dialog stays open.
        if (new FieldValidator(this.listener.activity).validateRequired(this.listener.messageInput, "This field is required!")) {
            // Joins a fixed prefix, the reason chosen by reasonIndex and the trimmed input. For
            // example, reason "Too costly" with input " hi " gives "Infinity Back Button\n Too
            // costly hi".
            String message = "Infinity Back Button\n " + this.listener.activity.reasonOptions[this.listener.reasonIndex] + " " + this.listener.messageInput.getText().toString().trim();
            TelephonyManager telephonyManager = (TelephonyManager) this.listener.activity.getSystemService(Context.TELEPHONY_SERVICE);
            // getSystemService can return null when there is no telephony service. The carrier
            // name is then empty.
            String operatorName = telephonyManager != null ? telephonyManager.getNetworkOperatorName() : "";
            String deviceInfo = "Model: " + Build.MODEL + " Manufacturer: " + Build.MANUFACTURER + " Brand: " + Build.BRAND + " App Version: 3.0.5_class6 Android Version: " + Build.VERSION.RELEASE + " CarrierName: " + operatorName + " Mode: " + AppUtils.getMode(this.listener.activity);
            CommonParams params = new CommonParams.Builder().add("apiKey", "YOUR_API_KEY").add("token", this.listener.activity.userSession.getToken()).add("message", message).add("rating", 7).add("deviceInfo", deviceInfo).add("appVersion", 305).build();
            // enqueue is asynchronous, so the toast, dismiss and finish below run before any
            // response arrives. The success toast appears whatever the outcome.
            RestClient.getNewApiInterface().sendFeedback(params.getMap()).enqueue(new FeedbackResponseResolver(this, this.listener.activity, "AddFeedback", params.toString()));
            Toast.makeText(this.listener.activity, R.string.feedback_success_message, Toast.LENGTH_LONG).show();
            this.dialog.dismiss();
            this.listener.activity.finish();
        }
    }
}
