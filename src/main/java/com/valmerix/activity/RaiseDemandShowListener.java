/*
 * Holds the course screen, the Bundle naming the demand's source, and the dialog's radio group and
 * text box. RaiseDemandSubmitListener reads them through this object when Submit is tapped.
 */
package com.valmerix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioGroup;

/**
 * Gives the raise-demand dialog's Submit button its handler once the dialog shows (the button does
 * not exist before), so that a rejected input keeps the dialog open.
 */
class RaiseDemandShowListener implements DialogInterface.OnShowListener {
    final CourseActivity courseActivity;
    final Bundle demandSource;
    final RadioGroup radioGroup;
    final EditText editText;

    RaiseDemandShowListener(CourseActivity courseActivity, Bundle demandSource, RadioGroup radioGroup, EditText editText) {
        this.courseActivity = courseActivity;
        this.demandSource = demandSource;
        this.radioGroup = radioGroup;
        this.editText = editText;
    }

    /**
     * Runs each time the dialog shows and replaces the positive button's default listener with
     * RaiseDemandSubmitListener. The dialog must be the framework android.app.AlertDialog, or the
     * cast fails.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new RaiseDemandSubmitListener(this, dialog));
    }
}
