/*
 * Creates its page as a single vertical RecyclerView and exposes it as a public field so the host
 * can reach the list. No adapter is set here, so the list shows nothing until one is attached.
 */
package com.valmerix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The home screen's Discuss page in its shortest form: its list (recyclerView, scrolled to the top
 * when its tab is reselected). This version has no discussion feed to fill it.
 */
public class DiscussFragment extends Fragment {

    public RecyclerView recyclerView;

    /**
     * Arguments are stored as given; the fragment itself never reads them.
     */
    public static DiscussFragment newInstance(Bundle bundle) {
        DiscussFragment fragment = new DiscussFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        return recyclerView;
    }

    /** Called after a class group was joined; the list starts again from its top. */
    public void refresh() {
        // recyclerView is null before onCreateView runs, and then the call does nothing.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }
}
