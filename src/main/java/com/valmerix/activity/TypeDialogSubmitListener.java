/*
 * Validates and submits a content request from ContentPageActivity's dialog. A submission needs a
 * checked type and a non-empty topic. When both are present, the checked radio button is mapped to
 * a number, the trimmed topic goes to activity.submitDemand, and the dialog is dismissed;
 * otherwise the dialog stays open.
 */
package com.valmerix.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.valmerix.class6.R;
import com.valmerix.util.FieldValidator;

class TypeDialogSubmitListener implements View.OnClickListener {
    final TypeDialogShowListener showListener;
    final DialogInterface dialog;

    TypeDialogSubmitListener(TypeDialogShowListener showListener, DialogInterface dialog) {
        this.showListener = showListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Logged on every tap, before any validation.
        showListener.activity.analytics.logEvent("DocScr_need_something_submit", null);
        if(showListener.radioGroup.getCheckedRadioButtonId() == -1) {
            // no radio buttons are checked
            Toast.makeText(showListener.activity, "Please select a type", Toast.LENGTH_SHORT).show();
        }

        // Both checks run on the same tap, so a missing type and an empty topic are reported
        // together.
        if(new FieldValidator(showListener.activity).validateNotEmpty(showListener.editText, "Please enter a related topic")) {
            if(showListener.radioGroup.getCheckedRadioButtonId() != -1) {
                // Document maps to 1, Video to 2 and Test to 3; any other checked id leaves 0.
                int type = 0;
                switch(showListener.radioGroup.getCheckedRadioButtonId()) {
                    case R.id.rbDocument:
                        type = 1;
                        break;
                    case R.id.rbVideo:
                        type = 2;
                        break;
                    case R.id.rbTest:
                        type = 3;
                        break;
                }
                showListener.activity.submitDemand(showListener.editText.getText().toString().trim(), type);
                dialog.dismiss();
            }
        }
    }
}
