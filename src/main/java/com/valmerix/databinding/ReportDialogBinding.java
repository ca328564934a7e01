/*
 * Holds report_dialog's message input and its submit and cancel controls. All three are found by
 * id in bind and passed into the constructor.
 */
package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.valmerix.class6.R;

public final class ReportDialogBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final EditText messageInput;
    /**
     * A plain View, so any clickable view type in the layout fits.
     */
    public final View submitButton;
    public final View cancelButton;

    private ReportDialogBinding(LinearLayout rootView, EditText messageInput, View submitButton, View cancelButton) {
        this.rootView = rootView;
        this.messageInput = messageInput;
        this.submitButton = submitButton;
        this.cancelButton = cancelButton;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ReportDialogBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and not attached.
        return bind(inflater.inflate(R.layout.report_dialog, null, false));
    }

    public static ReportDialogBinding bind(View rootView) {
        // Only the root cast can throw; missing children come back null.
        return new ReportDialogBinding((LinearLayout) rootView, rootView.findViewById(R.id.messageInput),
                rootView.findViewById(R.id.submitButton), rootView.findViewById(R.id.cancelButton));
    }
}
