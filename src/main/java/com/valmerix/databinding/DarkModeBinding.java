/*
 * Binds dark_mode, whose root is itself the RadioGroup holding the three choices: follow system,
 * no and yes. The buttons are found inside that group when bind wraps it.
 */
package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.viewbinding.ViewBinding;

import com.valmerix.class6.R;

public final class DarkModeBinding implements ViewBinding {

    private final RadioGroup rootView;
    public final RadioButton rbFollowSystem;
    public final RadioButton rbNo;
    public final RadioButton rbYes;
    /**
     * The same object as rootView, kept under a second name for callers.
     */
    public final RadioGroup darkModeGroup;

    private DarkModeBinding(RadioGroup rootView) {
        this.rootView = rootView;
        this.rbFollowSystem = rootView.findViewById(R.id.rbFollowSystem);
        this.rbNo = rootView.findViewById(R.id.rbNo);
        this.rbYes = rootView.findViewById(R.id.rbYes);
        // No lookup needed: the root already is the group.
        this.darkModeGroup = rootView;
    }

    @Override
    public RadioGroup getRoot() {
        return rootView;
    }

    public static DarkModeBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.dark_mode, null, false));
    }

    public static DarkModeBinding bind(View rootView) {
        // Throws ClassCastException unless the layout's root is a RadioGroup.
        return new DarkModeBinding((RadioGroup) rootView);
    }
}
