/*
 * Lists sub-courses by title in a RecyclerView and, unlike the listener-based adapters, navigates
 * by itself: a tap hands the sub-course's id to CourseNavigator.openCourse. The context must be an
 * Activity, because the click handler casts it to one.
 */
package com.valmerix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.class6.R;
import com.valmerix.datamodels.Course;
import com.valmerix.util.CourseNavigator;

import java.util.ArrayList;

/**
 * The sub-courses of a course: their titles; a tap opens the sub-course's course screen.
 */
public class SubCourseAdapter extends RecyclerView.Adapter<SubCourseAdapter.Holder> {

    private final Context context;
    private final ArrayList<Course> subCourses;
    private final boolean enrolled;
    private final String courseId;

    public SubCourseAdapter(Context context, ArrayList<Course> subCourses, boolean enrolled, String courseId) {
        this.context = context;
        this.subCourses = subCourses;
        this.enrolled = enrolled;
        this.courseId = courseId;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The same context that inflates the rows is used for navigation when a row is tapped.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_title_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Course course = subCourses.get(position);
        holder.title.setText(course.getTitle());
        // The cast throws ClassCastException if the adapter was built with a context that is not
        // an Activity, such as the application context; the course captured here is the one bound
        // at this position.
        holder.itemView.setOnClickListener(v -> CourseNavigator.openCourse((Activity) context, course.getCourseId()));
    }

    @Override
    public int getItemCount() {
        return subCourses.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvTitle);
        }
    }
}
