/*
 * Holds reason_dialog's message and its copy, share and close buttons. They are looked up in the
 * constructor inside the LinearLayout root that bind wraps.
 */
package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.valmerix.class6.R;

public final class ReasonDialogBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final TextView messageText;
    public final Button copyButton;
    public final Button shareButton;
    public final Button closeButton;

    private ReasonDialogBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // Each lookup runs once; an absent id leaves its field null.
        this.messageText = rootView.findViewById(R.id.messageText);
        this.copyButton = rootView.findViewById(R.id.copyButton);
        this.shareButton = rootView.findViewById(R.id.shareButton);
        this.closeButton = rootView.findViewById(R.id.closeButton);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ReasonDialogBinding inflate(LayoutInflater inflater) {
        // Not attached; the caller adds getRoot() where it shows the dialog.
        return bind(inflater.inflate(R.layout.reason_dialog, null, false));
    }

    public static ReasonDialogBinding bind(View rootView) {
        // Throws ClassCastException unless the root is a LinearLayout.
        return new ReasonDialogBinding((LinearLayout) rootView);
    }
}
