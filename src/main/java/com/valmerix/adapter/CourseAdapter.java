/*
 * Binds caller-owned courses to a RecyclerView, either as a normal list or, with horizontal set,
 * as items sized to their content. Each row's selected state mirrors the course's flag, which
 * other code such as EnrollmentTracker.removeCourse clears. After changing flags, the caller must
 * notify the adapter for rows to redraw.
 */
package com.valmerix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.class6.R;
import com.valmerix.datamodels.Course;
import com.valmerix.listener.OnItemClickListener;

import java.util.ArrayList;

/**
 * Course rows (title and author); a tap goes to the listener with the row's position. A picked
 * course (flag) is drawn selected.
 */
public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {

    private final boolean horizontal;
    private final ArrayList<Course> courses;
    private final OnItemClickListener listener;

    public CourseAdapter(boolean horizontal, ArrayList<Course> courses, OnItemClickListener listener) {
        this.horizontal = horizontal;
        this.courses = courses;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CourseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent creates the layout params that the horizontal branch changes;
        // attachToRoot is false so that RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_course, parent, false);
        if (horizontal) {
            // Only the width of the inflated params changes, so in a horizontal list each item is
            // as wide as its content and not as wide as the layout declares.
            view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return new CourseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CourseViewHolder holder, int position) {
        Course course = courses.get(position);
        holder.titleView.setText(course.getTitle());
        holder.nameView.setText(course.getName());
        holder.itemView.setSelected(course.isFlag());
        // The position is read at tap time through getBindingAdapterPosition, so a row that moved
        // after binding still reports its current index.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of failing.
        return courses == null ? 0 : courses.size();
    }

    static class CourseViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView nameView;

        CourseViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tvCourseTitle);
            nameView = view.findViewById(R.id.tvCourseAuthor);
        }
    }
}
