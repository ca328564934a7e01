package com.valmerix.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

/**
 * Checks form fields and shows the message on the field that fails.
 */
public class FieldValidator {

    private final Context context;

    public FieldValidator(Context context) {
        this.context = context;
    }

    public boolean validateRequired(EditText field, String message) {
        if (TextUtils.isEmpty(field.getText().toString().trim())) {
            field.setError(message);
            field.requestFocus();
            return false;
        }
        return true;
    }
}
