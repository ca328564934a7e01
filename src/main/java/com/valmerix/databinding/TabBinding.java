/*
 * Gives typed access to the tab layout: inflate builds it with no parent, bind casts the root to
 * LinearLayout, and the constructor finds the faq, report and create-course items once. The items
 * are held as plain View, so any view class under those ids fits.
 */
package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.viewbinding.ViewBinding;

import com.valmerix.class6.R;

public final class TabBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final View faqItem;
    public final View reportItem;
    public final View createCourseItem;

    private TabBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // A missing id leaves that item null, so callers null-check before setting listeners.
        this.faqItem = rootView.findViewById(R.id.faqItem);
        this.reportItem = rootView.findViewById(R.id.reportItem);
        this.createCourseItem = rootView.findViewById(R.id.createCourseItem);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static TabBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.tab, null, false));
    }

    public static TabBinding bind(View rootView) {
        return new TabBinding((LinearLayout) rootView);
    }
}
