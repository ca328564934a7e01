/*
 * Feeds a ListView with the platform single-choice row layout, one string option per row. The
 * adapter keeps its own selection index, which starts at -1, so no row is checked until
 * setSelectedPosition is called.
 */
package com.valmerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

/**
 * The option rows of the help and feedback dialogs; with showSelection the picked row is checked.
 */
public class NeedHelpOptionsAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> options;
    private final boolean showSelection;
    private int selectedPosition = -1;

    public NeedHelpOptionsAdapter(Context context, ArrayList<String> options, boolean showSelection) {
        this.context = context;
        this.options = options;
        this.showSelection = showSelection;
    }

    /**
     * This only stores the index; the caller must notify the adapter, e.g. with
     * notifyDataSetChanged, for the checks to redraw.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public String getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because the root of the platform simple_list_item_single_choice layout is
        // a CheckedTextView, and recycled views come from this same adapter.
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        row.setText(options.get(position));
        // The checked state is set on every call, so a recycled row loses an old check; without
        // showSelection no row is ever checked.
        row.setChecked(showSelection && position == selectedPosition);
        return row;
    }
}
