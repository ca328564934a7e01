/*
 * Gives typed access to the ui_coupon_failed layout, its message text and dismiss button. inflate
 * builds the tree with no parent, bind casts the root to LinearLayout, and the constructor finds
 * both children once.
 */
package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.valmerix.class6.R;

public final class UiCouponFailedBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final TextView tvMessage;
    public final Button btnDismiss;

    private UiCouponFailedBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // findViewById's result is cast to the field's type, so a view of another class under this
        // id throws ClassCastException, and a missing id leaves the field null.
        this.tvMessage = rootView.findViewById(R.id.tvMessage);
        this.btnDismiss = rootView.findViewById(R.id.btnDismiss);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static UiCouponFailedBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.ui_coupon_failed, null, false));
    }

    public static UiCouponFailedBinding bind(View rootView) {
        return new UiCouponFailedBinding((LinearLayout) rootView);
    }
}
