/*
 * Keeps the FrameLayout root of activity_join and its three section views, found once by id in
 * bind, so callers reach them without repeated lookups.
 */
package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.valmerix.class6.R;

public final class ActivityJoinBinding implements ViewBinding {

    private final FrameLayout rootView;
    public final View allCoursesSection;
    public final View categoriesSection;
    public final View bottomSection;

    private ActivityJoinBinding(FrameLayout rootView, View allCoursesSection, View categoriesSection, View bottomSection) {
        this.rootView = rootView;
        this.allCoursesSection = allCoursesSection;
        this.categoriesSection = categoriesSection;
        this.bottomSection = bottomSection;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityJoinBinding inflate(LayoutInflater inflater) {
        // Built with no parent and not attached; the caller adds getRoot() where it is needed.
        return bind(inflater.inflate(R.layout.activity_join, null, false));
    }

    public static ActivityJoinBinding bind(View rootView) {
        // Sections absent from the layout come back null; only the cast of the root can throw.
        return new ActivityJoinBinding((FrameLayout) rootView, rootView.findViewById(R.id.allCoursesSection),
                rootView.findViewById(R.id.categoriesSection), rootView.findViewById(R.id.bottomSection));
    }
}
