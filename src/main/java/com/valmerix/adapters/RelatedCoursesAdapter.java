/*
 * Shows the titles of a caller-owned course list in a RecyclerView with the shared title row
 * layout, and passes each tap to the listener with the row's current position. The adapter itself
 * navigates nowhere; the listener decides what opens.
 */
package com.valmerix.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.listener.OnItemClickListener;
import com.valmerix.class6.R;
import com.valmerix.datamodels.Course;

import java.util.ArrayList;

/**
 * Courses related to the one on screen: their titles; a tap goes to the listener.
 */
public class RelatedCoursesAdapter extends RecyclerView.Adapter<RelatedCoursesAdapter.Holder> {

    private final ArrayList<Course> courses;
    private final OnItemClickListener listener;

    public RelatedCoursesAdapter(ArrayList<Course> courses, OnItemClickListener listener) {
        this.courses = courses;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating from the parent's context means the adapter needs no context of its own.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.title.setText(courses.get(position).getTitle());
        // The position is looked up at tap time and is NO_POSITION (-1) while the row is being
        // removed.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            // item_title_row must contain tvTitle; the other title-row adapters depend on the same
            // id.
            title = itemView.findViewById(R.id.tvTitle);
        }
    }
}
