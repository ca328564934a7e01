package com.valmerix.activity;

import android.app.Activity;

import com.valmerix.datamodels.Course;
import com.valmerix.e.ConfirmDialogHelper;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.ResponseResolver;
import com.payu.phonepe.R;

import java.util.ArrayList;

/**
 * Fills the course list for a whole category, or shows the empty message when the category has no
 * courses.
 */
class JoinNewCourseActivity$CourseListResolver extends ResponseResolver<ArrayList<Course>>
{
    final JoinNewCourseActivity activity;
    final String categoryId;
    final String categoryName;
    
    JoinNewCourseActivity$CourseListResolver(final JoinNewCourseActivity activity, final Activity activity2, final boolean b, final String s, final String s2, final String categoryName, final String categoryId) {
        super(activity2, b, s, s2);
        this.activity = activity;
        this.categoryName = categoryName;
        this.categoryId = categoryId;
    }
    
    @Override
    public void failure(final APIError apiError) {
        final ConfirmDialogHelper create = ConfirmDialogHelper.create(this.activity);
        final JoinNewCourseActivity activity = this.activity;
        create.show("Error", apiError.getMessage(), activity.getString(R.string.retry), this.activity.getString(R.string.cancel), false, new ConfirmDialogHelper.DialogCallback() {
            @Override
            public void onNegative() {
                // Cancel leaves the screen, since there is nothing to show without the list.
                JoinNewCourseActivity$CourseListResolver.this.activity.onBackPressed();
            }
            
            @Override
            public void onPositive() {
                // The constructor takes the name before the id, but this call takes the id first.
                JoinNewCourseActivity$CourseListResolver.this.activity.requestForCategoryCourses(JoinNewCourseActivity$CourseListResolver.this.categoryId, JoinNewCourseActivity$CourseListResolver.this.categoryName);
            }
        });
    }
    
    @Override
    public void success(final ArrayList<Course> list) {
        if (list.size() != 0) {
            // Existing courses are replaced, not appended to.
            this.activity.welcomeText.setText("All " + this.categoryName + " Courses");
            this.activity.emptyLayout.setVisibility(8);
            this.activity.separator.setVisibility(8);
            this.activity.categoryCourses.clear();
            this.activity.categoryCourses.addAll(list);
            this.activity.categoryCoursesAdapter.i();
        }
        else {
            this.activity.emptyLayout.setVisibility(0);
            // An empty result still clears the old courses, so no stale items stay visible.
            this.activity.emptyView.setText(this.activity.getString(com.valmerix.class6.R.string.courses_not_added_yet, this.categoryName));
            this.activity.categoryCourses.clear();
            this.activity.categoryCoursesAdapter.i();
        }
    }
}
