/*
 * Wraps the share_course layout so callers reach its two share rows and the share text as typed
 * fields instead of repeating lookups. inflate builds the view tree with no parent and passes it
 * to bind, which casts the root to RelativeLayout and finds the three children once; getRoot
 * returns that same root.
 */
package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.valmerix.class6.R;

public final class ShareCourseBinding implements ViewBinding {

    private final RelativeLayout rootView;
    public final LinearLayout llShare;
    public final LinearLayout llWhatsAppShare;
    public final TextView tvShareText;

    private ShareCourseBinding(RelativeLayout rootView, LinearLayout llShare, LinearLayout llWhatsAppShare,
                               TextView tvShareText) {
        this.rootView = rootView;
        this.llShare = llShare;
        this.llWhatsAppShare = llWhatsAppShare;
        this.tvShareText = tvShareText;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ShareCourseBinding inflate(LayoutInflater inflater) {
        // No parent is passed, so the new tree is attached nowhere and the caller must add
        // getRoot() to a window or container.
        return bind(inflater.inflate(R.layout.share_course, null, false));
    }

    public static ShareCourseBinding bind(View rootView) {
        // A child id absent from the layout leaves its field null, and a root that is not a
        // RelativeLayout throws ClassCastException here.
        return new ShareCourseBinding((RelativeLayout) rootView, rootView.findViewById(R.id.llShare),
                rootView.findViewById(R.id.llWhatsAppShare), rootView.findViewById(R.id.tvShareText));
    }
}
