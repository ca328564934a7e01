/*
 * Checks EditText contents; a failing check shows the message on the field, moves focus there and
 * returns false, while a passing one clears any earlier error.
 */
package com.valmerix.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

/**
 * Checks a form's fields, showing the error on the field that fails.
 */
public class FieldValidator {

    private final Context context;

    public FieldValidator(Context context) {
        this.context = context;
    }

    /** False, with the message set as the field's error, when the field is empty or blank. */
    public boolean validateNotEmpty(EditText field, String errorMessage) {
        // Trimming first means text of only spaces fails as empty.
        if (TextUtils.isEmpty(field.getText().toString().trim())) {
            field.setError(errorMessage);
            field.requestFocus();
            return false;
        }
        field.setError(null);
        return true;
    }

    /** False, with the message set as the field's error, when the text is shorter than min. */
    public boolean validateMinLength(EditText field, String errorMessage, int min) {
        // Length counts the raw text, spaces included, so two spaces pass a minimum of 2.
        if (field.getText().length() < min) {
            field.setError(errorMessage);
            field.requestFocus();
            return false;
        }
        field.setError(null);
        return true;
    }

    /** Another name of validateNotEmpty. */
    public boolean validateRequired(EditText field, String errorMessage) {
        return validateNotEmpty(field, errorMessage);
    }
}
