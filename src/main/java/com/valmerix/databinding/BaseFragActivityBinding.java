/*
 * Binds base_frag_activity, whose one child of interest is the frameBaseParent container. bind
 * checks that child before building the binding, so a binding that exists always has its frame.
 */
package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.valmerix.class6.R;

public final class BaseFragActivityBinding implements ViewBinding {

    private final LinearLayout rootView;

    /**
     * Never null: bind refuses any root that lacks it.
     */
    public final FrameLayout frameBaseParent;

    private BaseFragActivityBinding(LinearLayout rootView, FrameLayout frameBaseParent) {
        this.rootView = rootView;
        this.frameBaseParent = frameBaseParent;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static BaseFragActivityBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.base_frag_activity, null, false));
    }

    public static BaseFragActivityBinding bind(View rootView) {
        FrameLayout frameBaseParent = rootView.findViewById(R.id.frameBaseParent);
        // Fails at once, naming the missing id's resource in the message, instead of handing out a
        // binding with a null frame.
        if (frameBaseParent == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(R.id.frameBaseParent)));
        }
        // The root must be a LinearLayout or the cast throws.
        return new BaseFragActivityBinding((LinearLayout) rootView, frameBaseParent);
    }
}
