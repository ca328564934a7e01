/*
 * Handles the positive button of the raise-demand dialog, reading that dialog's radio group, text
 * field, activity and source through RaiseDemandShowListener. Each tap logs a submit event, then
 * checks that a type is picked and that the topic is non-empty. Only when both checks pass does it
 * map the checked radio button to a number, pass the trimmed topic to courseActivity.submitDemand
 * and dismiss the dialog.
 */
package com.valmerix.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.valmerix.class6.R;
import com.valmerix.util.FieldValidator;

class RaiseDemandSubmitListener implements View.OnClickListener {
    final RaiseDemandShowListener showListener;
    final DialogInterface dialog;

    RaiseDemandSubmitListener(RaiseDemandShowListener showListener, DialogInterface dialog) {
        this.showListener = showListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Logged on every tap, including taps that then fail validation.
        showListener.courseActivity.analytics.logEvent("Raise_Demand_Submit", showListener.demandSource);
        if(showListener.radioGroup.getCheckedRadioButtonId() == -1) {
            // no radio buttons are checked
            Toast.makeText(showListener.courseActivity, "Please select a type", Toast.LENGTH_SHORT).show();
        }

        // The topic check runs even when no type is picked, so both problems can be reported on
        // the same tap; the dialog stays open until both pass.
        if(new FieldValidator(showListener.courseActivity).validateNotEmpty(showListener.editText, "Please enter a related topic")) {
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
                showListener.courseActivity.analytics.logEvent("CourseScr_improve_raise_demand_click", null);
                showListener.courseActivity.submitDemand(showListener.editText.getText().toString().trim(), type);
                dialog.dismiss();
            }
        }
    }
}
