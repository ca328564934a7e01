/*
 * Builds its page in code as a NestedScrollView holding one TextView with the learn string.
 * mScroll is public so the host can scroll it, and it is null until onCreateView runs.
 */
package com.valmerix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.valmerix.class6.R;

/**
 * The home screen's Learn page in its shortest form: a scrolling page (mScroll, scrolled to the top
 * when its tab is reselected) greeting the user.
 */
public class LearnFragment extends Fragment {

    public NestedScrollView mScroll;

    /**
     * Arguments are kept as given; nothing here reads them.
     */
    public static LearnFragment getInstance(Bundle bundle) {
        LearnFragment fragment = new LearnFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mScroll = new NestedScrollView(requireContext());
        TextView text = new TextView(requireContext());
        text.setText(R.string.learn);
        // NestedScrollView takes a single direct child, so more content would need a wrapping
        // layout.
        mScroll.addView(text);
        return mScroll;
    }
}
