/*
 * Backs a ListView with plain TextView rows built in code over a caller-owned course list. Item
 * ids are only positions, so they change when the list is reordered.
 */
package com.valmerix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmerix.datamodels.Course;
import com.valmerix.listener.OnItemClickListener;

import java.util.ArrayList;

/**
 * The favourite courses of the home screen's middle screen: one row a course (its title, and its
 * progress when showProgress); a tap goes to the listener with the row's position.
 */
public class FavoriteCoursesAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Course> courses;
    private final boolean showProgress;
    private final OnItemClickListener listener;

    public FavoriteCoursesAdapter(Context context, ArrayList<Course> courses, boolean showProgress, OnItemClickListener listener) {
        this.context = context;
        this.courses = courses;
        this.showProgress = showProgress;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Course getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; any other view is replaced with a
        // new one.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        Course course = courses.get(position);
        // Vertical padding is in pixels and is set on every call, so recycled rows and new rows
        // look the same.
        row.setPadding(0, 24, 0, 24);
        // With progress shown, a course titled Algebra at 40 reads "Algebra  40%"; otherwise the
        // row shows the title only.
        row.setText(showProgress ? course.getTitle() + "  " + course.getProgress() + "%" : course.getTitle());
        // The listener receives the position captured when the row was last drawn; each getView
        // sets a new listener, which replaces the one left from the recycled row's previous item.
        row.setOnClickListener(v -> listener.onItemClick(v, position));
        return row;
    }
}
