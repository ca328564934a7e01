/*
 * Shows one text row per period string and reports a tap as that row's position only; the listener
 * maps the position back to a period itself. The row layout and its text view are the same as
 * CategoryFilterAdapter's.
 */
package com.valmerix.ui.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.class6.R;

/**
 * The day filter of the analysis screen: a row a period; a tap reports the row's position.
 */
public class DaysFilterAdapter extends RecyclerView.Adapter<DaysFilterAdapter.DayViewHolder> {

    public interface DaySelectListener {
        void onDayClick(int position);
    }

    private final String[] days;
    private final DaySelectListener listener;

    public DaysFilterAdapter(String[] days, DaySelectListener listener) {
        this.days = days;
        this.listener = listener;
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_analysis_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        holder.nameText.setText(days[position]);
        // getAdapterPosition is read at tap time, so a holder rebound to another row reports the
        // row it now shows.
        holder.itemView.setOnClickListener(v -> listener.onDayClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return days.length;
    }

    static class DayViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;

        DayViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvFilterName);
        }
    }
}
