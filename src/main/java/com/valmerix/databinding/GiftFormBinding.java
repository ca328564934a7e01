/*
 * Holds gift_form's name, email and phone inputs and its submit button. The constructor finds them
 * by id inside the LinearLayout root given to bind, so callers read the inputs through these
 * fields.
 */
package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.valmerix.class6.R;

public final class GiftFormBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final EditText nameInput;
    public final EditText emailInput;
    public final EditText phoneInput;
    public final Button submitButton;

    private GiftFormBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.nameInput = rootView.findViewById(R.id.nameInput);
        this.emailInput = rootView.findViewById(R.id.emailInput);
        this.phoneInput = rootView.findViewById(R.id.phoneInput);
        // Typed as Button, so the layout's view must be a Button or a subclass of it.
        this.submitButton = rootView.findViewById(R.id.submitButton);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static GiftFormBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and not attached.
        return bind(inflater.inflate(R.layout.gift_form, null, false));
    }

    public static GiftFormBinding bind(View rootView) {
        // The root is cast before any lookup and must be a LinearLayout.
        return new GiftFormBinding((LinearLayout) rootView);
    }
}
