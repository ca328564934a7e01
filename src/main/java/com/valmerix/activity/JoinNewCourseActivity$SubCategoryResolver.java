package com.valmerix.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.c_2;

import com.valmerix.datamodels.Category;
import com.valmerix.datamodels.SubCategoryDivided;
import com.valmerix.e.ConfirmDialogHelper;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.ResponseResolver;
import com.payu.phonepe.R;

import java.util.ArrayList;

/**
 * Handles the sub-category response for a chosen category and lays it out on the activity, either
 * as a grouped list or as a flat grid.
 */
class JoinNewCourseActivity$SubCategoryResolver extends ResponseResolver<ArrayList<SubCategoryDivided>>
{
    final JoinNewCourseActivity activity;
    final String categoryType;
    
    JoinNewCourseActivity$SubCategoryResolver(final JoinNewCourseActivity activity, final Activity activity2, final boolean b, final String s, final String s2, final String categoryType) {
        super(activity2, b, s, s2);
        this.activity = activity;
        this.categoryType = categoryType;
    }
    
    @Override
    public void failure(final APIError apiError) {
        final ConfirmDialogHelper create = ConfirmDialogHelper.create(this.activity);
        final JoinNewCourseActivity activity = this.activity;
        create.show("Error", apiError.getMessage(), activity.getString(R.string.retry), this.activity.getString(R.string.cancel), false, new JoinNewCourseActivity$SubCategoryResolver$RetryCallback(this));
    }
    
    @Override
    public void success(final ArrayList<SubCategoryDivided> list) {
        // An empty response leaves the screen exactly as it was.
        if (list.size() == 0) {
            return;
        }
        // More than one group means the divided view. The expandable list is shown and
        // isSubCategoryView is set, so later responses know to hide it again.
        if (list.size() > 1) {
            final JoinNewCourseActivity.DividedSubCategoryAdapter dividedSubCategoryAdapter = this.activity.new DividedSubCategoryAdapter(list);
            this.activity.entranceExams1List.setVisibility(0);
            this.activity.isSubCategoryView = true;
            // Groups stay expanded; clicks on group headers are consumed
            this.activity.entranceExams1List.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(final ExpandableListView expandableListView, final View view, final int n, final long n2) {
                    return true;
                }
            });
            this.activity.entranceExams1List.setAdapter(dividedSubCategoryAdapter);
            // Expanding has to come after setAdapter, because the groups only exist once the
            // adapter is attached. Every group is opened.
            for (int i = 0; i < dividedSubCategoryAdapter.getGroupCount(); ++i) {
                this.activity.entranceExams1List.expandGroup(i);
            }
        }
        else {
            // A single group is flattened into the grid. The flag is cleared before the empty
            // check, so an empty group still hides the list.
            this.activity.entranceExams1List.setVisibility(8);
            this.activity.isSubCategoryView = false;
            final ArrayList<Category> list2 = list.get(0).getSubCategoryList();
            if (list2.size() == 0) {
                return;
            }
            final boolean defaultSelection = this.activity.defaultSelection;
            this.activity.subCategories.clear();
            this.activity.subCategories.addAll(list2);
            // Courses from an earlier selection are dropped, so the grid starts with nothing below
            // it.
            this.activity.categoryCourses.clear();
            this.activity.emptyLayout.setVisibility(8);
            this.activity.categoryCoursesAdapter.i();
            int spanCount = 2;
            // Category type "2" gets three columns; any other value gets two.
            if (this.categoryType.equalsIgnoreCase("2")) {
                spanCount = 3;
            }
            final GridLayoutManager layoutManager = new GridLayoutManager(this.activity, spanCount);
            this.activity.subCategoriesView.setLayoutManager(layoutManager);
            this.activity.subCategoriesView.setItemAnimator(new c_2());
            // -1 leaves no item highlighted until the user picks one.
            this.activity.subCategoryAdapter.setSelectedPosition(-1);
            this.activity.subCategoryAdapter.i();
        }
    }
}
