/*
 * Gives typed access to the switch_app layout: inflate builds it with no parent, bind casts the
 * root to LinearLayout, and the constructor finds the switch and cancel views once. Both are kept
 * as plain View, so any view class under those ids fits.
 */
package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.viewbinding.ViewBinding;

import com.valmerix.class6.R;

public final class SwitchAppBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final View switchButton;
    public final View cancelButton;

    private SwitchAppBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // A missing id leaves the field null rather than failing here.
        this.switchButton = rootView.findViewById(R.id.switchButton);
        this.cancelButton = rootView.findViewById(R.id.cancelButton);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static SwitchAppBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.switch_app, null, false));
    }

    public static SwitchAppBinding bind(View rootView) {
        return new SwitchAppBinding((LinearLayout) rootView);
    }
}
