/*
 * Submits the question typed in ContentPageActivity's dialog once it meets the minimum length,
 * then dismisses the dialog. When the check fails, the dialog stays open.
 */
package com.valmerix.activity;

import android.content.DialogInterface;
import android.view.View;

import com.valmerix.class6.R;
import com.valmerix.util.FieldValidator;

class TextDialogSubmitListener implements View.OnClickListener {
    final TextDialogShowListener showListener;
    final DialogInterface dialog;

    TextDialogSubmitListener(TextDialogShowListener showListener, DialogInterface dialog) {
        this.showListener = showListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        FieldValidator validator = new FieldValidator(showListener.activity);
        // Requires at least 15 characters and shows the error_question_length message otherwise;
        // the text is trimmed before it goes to submitQuestion.
        if(validator.validateMinLength(showListener.editText, showListener.activity.getString(R.string.error_question_length), 15)) {
            showListener.activity.submitQuestion(showListener.editText.getText().toString().trim());
            dialog.dismiss();
        }
    }
}
