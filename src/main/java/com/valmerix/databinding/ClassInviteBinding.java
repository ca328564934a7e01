/*
 * Gives class_invite's icon, cancel button, title, action and message as fields. The constructor
 * finds them all by id inside the RelativeLayout root that bind receives.
 */
package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.viewbinding.ViewBinding;

import com.valmerix.class6.R;

public final class ClassInviteBinding implements ViewBinding {

    private final RelativeLayout rootView;
    public final View errorIcon;
    public final View cancelButton;
    public final TextView titleText;
    /**
     * Typed as TextView, so the layout's view must be a TextView or a subclass of it, or this
     * assignment throws ClassCastException.
     */
    public final TextView actionButton;
    public final TextView messageText;

    private ClassInviteBinding(RelativeLayout rootView) {
        this.rootView = rootView;
        this.errorIcon = rootView.findViewById(R.id.errorIcon);
        this.cancelButton = rootView.findViewById(R.id.cancelButton);
        this.titleText = rootView.findViewById(R.id.titleText);
        this.actionButton = rootView.findViewById(R.id.actionButton);
        this.messageText = rootView.findViewById(R.id.messageText);
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ClassInviteBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.class_invite, null, false));
    }

    public static ClassInviteBinding bind(View rootView) {
        // The root is cast to RelativeLayout before any lookup, so a wrong root fails before the
        // constructor runs.
        return new ClassInviteBinding((RelativeLayout) rootView);
    }
}
