/*
 * Holds the group name, message and open button of class_group_join. They are looked up in the
 * constructor as soon as bind wraps the RelativeLayout root.
 */
package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.viewbinding.ViewBinding;

import com.valmerix.class6.R;

public final class ClassGroupJoinBinding implements ViewBinding {

    private final RelativeLayout rootView;
    public final TextView groupNameText;
    public final TextView messageText;
    public final View openGroupButton;

    private ClassGroupJoinBinding(RelativeLayout rootView) {
        this.rootView = rootView;
        // Each lookup runs once; a missing id leaves its field null.
        this.groupNameText = rootView.findViewById(R.id.groupNameText);
        this.messageText = rootView.findViewById(R.id.messageText);
        this.openGroupButton = rootView.findViewById(R.id.openGroupButton);
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ClassGroupJoinBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.class_group_join, null, false));
    }

    public static ClassGroupJoinBinding bind(View rootView) {
        // Throws ClassCastException if the root is not a RelativeLayout.
        return new ClassGroupJoinBinding((RelativeLayout) rootView);
    }
}
