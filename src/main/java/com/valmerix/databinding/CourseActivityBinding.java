/*
 * Gathers course_activity's six cards, the rating row and a nested binding for the renew-timer
 * include, all found once in bind. The include gets its own LayoutRenewTimerBinding, so its four
 * time fields are reached as renewLayout.tvDays and so on, not by searching the whole screen
 * again.
 */
package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.valmerix.class6.R;

public final class CourseActivityBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final CardView cvAnalysis;
    public final CardView cvDynamicTest;
    public final CardView cvRaiseDemand;
    public final CardView cvShareCourse;
    public final CardView cvStudyGroup;
    public final CardView cvViewMoreOthers;
    public final LinearLayout llRating;
    /**
     * Built by the nested bind from the include root, not by a search of this layout.
     */
    public final LayoutRenewTimerBinding renewLayout;

    private CourseActivityBinding(LinearLayout rootView, CardView cvAnalysis, CardView cvDynamicTest,
                                  CardView cvRaiseDemand, CardView cvShareCourse, CardView cvStudyGroup,
                                  CardView cvViewMoreOthers, LinearLayout llRating, LayoutRenewTimerBinding renewLayout) {
        this.rootView = rootView;
        this.cvAnalysis = cvAnalysis;
        this.cvDynamicTest = cvDynamicTest;
        this.cvRaiseDemand = cvRaiseDemand;
        this.cvShareCourse = cvShareCourse;
        this.cvStudyGroup = cvStudyGroup;
        this.cvViewMoreOthers = cvViewMoreOthers;
        this.llRating = llRating;
        this.renewLayout = renewLayout;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static CourseActivityBinding inflate(LayoutInflater inflater) {
        // Not attached; the caller attaches getRoot().
        return bind(inflater.inflate(R.layout.course_activity, null, false));
    }

    public static CourseActivityBinding bind(View rootView) {
        // Lookups run in argument order before the constructor; the last one binds the include and
        // needs it to be present, since the nested bind casts its root and a null root fails
        // there.
        return new CourseActivityBinding((LinearLayout) rootView, rootView.findViewById(R.id.cvAnalysis),
                rootView.findViewById(R.id.cvDynamicTest), rootView.findViewById(R.id.cvRaiseDemand),
                rootView.findViewById(R.id.cvShareCourse), rootView.findViewById(R.id.cvStudyGroup),
                rootView.findViewById(R.id.cvViewMoreOthers), rootView.findViewById(R.id.llRating),
                LayoutRenewTimerBinding.bind(rootView.findViewById(R.id.renewLayout)));
    }
}
