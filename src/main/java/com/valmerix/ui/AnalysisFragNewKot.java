/*
 * Inflates the analysis layout and fills its two horizontal lists from string arrays: one list
 * holds the day periods, the other the category hierarchies. Both adapters report taps straight to
 * the hosting activity. The host must therefore implement DaysFilterAdapter.DaySelectListener and
 * CategoryFilterAdapter.CategorySelectListener, or the casts throw ClassCastException.
 */
package com.valmerix.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.class6.R;
import com.valmerix.ui.fragments.CategoryFilterAdapter;
import com.valmerix.ui.fragments.DaysFilterAdapter;

/**
 * The analysis screen's fragment: the day filter and the category filter, whose picks go to the
 * host activity (BaseFragActivity).
 */
public class AnalysisFragNewKot extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_analysis, container, false);
        RecyclerView days = view.findViewById(R.id.rvDaysFilter);
        days.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        days.setAdapter(new DaysFilterAdapter(getResources().getStringArray(R.array.analysis_days_filter),
                (DaysFilterAdapter.DaySelectListener) requireActivity()));
        RecyclerView categories = view.findViewById(R.id.rvCategoryFilter);
        categories.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The array's resource id travels with each tap, so the listener can tell which list a
        // position belongs to.
        categories.setAdapter(new CategoryFilterAdapter(R.array.analysis_category_filter,
                getResources().getStringArray(R.array.analysis_category_filter),
                (CategoryFilterAdapter.CategorySelectListener) requireActivity()));
        return view;
    }
}
