/*
 * When ContentPageActivity's request dialog is shown, this attaches TypeDialogSubmitListener to
 * the positive button. It passes itself along, so the submit listener reaches the radio group, the
 * text field and the activity through this object.
 */
package com.valmerix.activity;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

class TypeDialogShowListener implements DialogInterface.OnShowListener {
    final ContentPageActivity activity;
    final EditText editText;
    final RadioGroup radioGroup;

    TypeDialogShowListener(ContentPageActivity activity, RadioGroup radioGroup, EditText editText) {
        this.activity = activity;
        this.radioGroup = radioGroup;
        this.editText = editText;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The button comes from activity.alertDialog, so that field must refer to the dialog being
        // shown.
        Button button = activity.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new TypeDialogSubmitListener(this, dialog));
    }
}
