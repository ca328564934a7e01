/*
 * Exposes the remove icon of coupon_dialog beside its LinearLayout root. The icon is found once,
 * when bind builds the binding.
 */
package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.valmerix.class6.R;

public final class CouponDialogBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final ImageView ivRemove;

    private CouponDialogBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // Null if the layout has no ivRemove.
        this.ivRemove = rootView.findViewById(R.id.ivRemove);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static CouponDialogBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so the caller sets the root as the dialog's content.
        return bind(inflater.inflate(R.layout.coupon_dialog, null, false));
    }

    public static CouponDialogBinding bind(View rootView) {
        return new CouponDialogBinding((LinearLayout) rootView);
    }
}
