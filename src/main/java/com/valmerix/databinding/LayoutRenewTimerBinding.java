/*
 * Binds the renew-timer layout's four time fields: days, hours, minutes and seconds. It has no
 * inflate, so it only wraps a view that already exists, as CourseActivityBinding does with its
 * renewLayout include.
 */
package com.valmerix.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.valmerix.class6.R;

public final class LayoutRenewTimerBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final TextView tvDays;
    public final TextView tvHours;
    public final TextView tvMinutes;
    public final TextView tvSeconds;

    private LayoutRenewTimerBinding(LinearLayout rootView, TextView tvDays, TextView tvHours, TextView tvMinutes,
                                    TextView tvSeconds) {
        this.rootView = rootView;
        this.tvDays = tvDays;
        this.tvHours = tvHours;
        this.tvMinutes = tvMinutes;
        this.tvSeconds = tvSeconds;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static LayoutRenewTimerBinding bind(View rootView) {
        // The view passed in must be the include's LinearLayout root; a null view throws on
        // findViewById, and any other view type fails the cast.
        return new LayoutRenewTimerBinding((LinearLayout) rootView, rootView.findViewById(R.id.tvDays),
                rootView.findViewById(R.id.tvHours), rootView.findViewById(R.id.tvMinutes),
                rootView.findViewById(R.id.tvSeconds));
    }
}
