/*
 * Keeps direct references to the close button, tab strip and pager of activity_guest_house, found
 * once by id. inflate builds the layout with no parent and passes it to bind, which casts the root
 * and looks up the three children.
 */
package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.valmerix.class6.R;

public final class ActivityGuestHouseBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final View closeButton;
    public final TabLayout tabLayout;
    public final ViewPager viewPager;

    private ActivityGuestHouseBinding(LinearLayout rootView, View closeButton, TabLayout tabLayout, ViewPager viewPager) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityGuestHouseBinding inflate(LayoutInflater inflater) {
        // Null parent, not attached: the caller must attach getRoot() itself.
        return bind(inflater.inflate(R.layout.activity_guest_house, null, false));
    }

    public static ActivityGuestHouseBinding bind(View rootView) {
        // A missing id leaves that field null here; a root that is not a LinearLayout throws
        // ClassCastException.
        return new ActivityGuestHouseBinding((LinearLayout) rootView, rootView.findViewById(R.id.closeButton),
                rootView.findViewById(R.id.tabLayout), rootView.findViewById(R.id.viewPager));
    }
}
