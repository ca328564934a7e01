/*
 * Holds the title, message and OK button of class_join_error. The constructor finds them by id
 * inside the LinearLayout root passed to bind.
 */
package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.viewbinding.ViewBinding;

import com.valmerix.class6.R;

public final class ClassJoinErrorBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final TextView titleText;
    public final TextView messageText;
    public final View okButton;

    private ClassJoinErrorBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.titleText = rootView.findViewById(R.id.titleText);
        this.messageText = rootView.findViewById(R.id.messageText);
        // Kept as a plain View, so any view type in the layout fits.
        this.okButton = rootView.findViewById(R.id.okButton);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ClassJoinErrorBinding inflate(LayoutInflater inflater) {
        // Not attached to a parent; the caller places getRoot().
        return bind(inflater.inflate(R.layout.class_join_error, null, false));
    }

    public static ClassJoinErrorBinding bind(View rootView) {
        // Throws ClassCastException unless the root is a LinearLayout.
        return new ClassJoinErrorBinding((LinearLayout) rootView);
    }
}
