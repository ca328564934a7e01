/*
 * When ContentPageActivity's question dialog is shown, this replaces the positive button's click
 * handler with TextDialogSubmitListener. That stops AlertDialog's automatic dismiss on click, so
 * the dialog closes only after the input passes validation.
 */
package com.valmerix.activity;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

class TextDialogShowListener implements DialogInterface.OnShowListener {
    final ContentPageActivity activity;
    final EditText editText;

    TextDialogShowListener(ContentPageActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Reads the button from activity.alertDialog, not from the dialog argument; if no positive
        // button exists, nothing is wired.
        Button button = activity.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if(button != null) {
            button.setOnClickListener(new TextDialogSubmitListener(this, dialog));
        }
    }
}
