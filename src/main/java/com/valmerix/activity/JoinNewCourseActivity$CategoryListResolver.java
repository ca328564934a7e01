package com.valmerix.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.c_2;

import com.valmerix.datamodels.Category;
import com.valmerix.datamodels.Course;
import com.valmerix.datamodels.CourseSubCategory;
import com.valmerix.e.ConfirmDialogHelper;
import com.valmerix.g.LoadingDialogHelper;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.ResponseResolver;
import com.payu.phonepe.R;

import java.util.ArrayList;

/**
 * Handles the response to tapping a sub-category or child category. The first element decides the
 * shape of the response. A course id means a list of courses. A category id means another level of
 * child categories. Status 200 means there is no deeper level, so the sub-category is opened. If
 * none of these match, nothing changes.
 */
class JoinNewCourseActivity$CategoryListResolver extends ResponseResolver<ArrayList<CourseSubCategory>>
{
    final JoinNewCourseActivity activity;
    final int position;
    final String subCategoryId;
    final String subCategoryName;
    
    JoinNewCourseActivity$CategoryListResolver(final JoinNewCourseActivity activity, final Activity activity2, final boolean b, final String s, final String s2, final int position, final String subCategoryId, final String subCategoryName) {
        super(activity2, b, s, s2);
        this.activity = activity;
        this.position = position;
        this.subCategoryId = subCategoryId;
        this.subCategoryName = subCategoryName;
    }
    
    @Override
    public void failure(final APIError apiError) {
        // Cancel only closes the dialog. Retry repeats the same request with the stored id, name
        // and position.
        ConfirmDialogHelper.create(this.activity).show("Error", apiError.getMessage(), this.activity.getString(R.string.retry), this.activity.getString(R.string.cancel), false, new ConfirmDialogHelper.DialogCallback() {
            @Override
            public void onNegative() {
            }
            
            @Override
            public void onPositive() {
                JoinNewCourseActivity$CategoryListResolver.this.activity.requestForSubCatCourses(JoinNewCourseActivity$CategoryListResolver.this.subCategoryId, JoinNewCourseActivity$CategoryListResolver.this.subCategoryName, JoinNewCourseActivity$CategoryListResolver.this.position);
            }
        });
    }
    
    @Override
    public void success(final ArrayList<CourseSubCategory> list) {
        if (list.size() == 0) {
            // An empty list is treated as an error and shown as a long toast.
            Toast.makeText(this.activity, com.valmerix.class6.R.string.something_went_wrong, 1).show();
            return;
        }
        if (!TextUtils.isEmpty(list.get(0).getCourseId())) {
            this.activity.scrollView.setVisibility(0);
            // Leaving the divided view hides the expandable list, so the lists below it can show.
            if (this.activity.isSubCategoryView) {
                this.activity.entranceExams1List.setVisibility(8);
            }
            // The tapped position goes to the child list when that list has entries, otherwise to
            // the sub-category list. The chosen list is scrolled to that position and the item is
            // highlighted.
            if (this.activity.childCategories.size() != 0) {
                final GridLayoutManager layoutManager = new GridLayoutManager(this.activity, 2);
                this.activity.childCategoriesView.setLayoutManager(layoutManager);
                this.activity.childCategoriesView.g1(this.position);
                this.activity.childCategoryAdapter.setSelectedPosition(this.position);
                this.activity.childCategoryAdapter.i();
            }
            else if (this.activity.subCategories.size() != 0) {
                // Once a sub-category is picked, its list switches from the grid to a
                // LinearLayoutManager.
                final LinearLayoutManager layoutManager2 = new LinearLayoutManager(this.activity);
                layoutManager2.C2(0);
                this.activity.subCategoriesView.setLayoutManager(layoutManager2);
                this.activity.subCategoriesView.g1(this.position);
                this.activity.subCategoryAdapter.setSelectedPosition(this.position);
                this.activity.subCategoryAdapter.i();
                if (this.activity.defaultSelection) {
                    this.activity.welcomeText.setText("Choose upto 5 courses to begin");
                }
                else {
                    this.activity.welcomeText.setText("Choose your course");
                }
            }
            this.activity.emptyLayout.setVisibility(8);
            this.activity.categoryCourses.clear();
            // Each entry is copied into a Course. The list is rebuilt from scratch rather than
            // merged.
            for (final CourseSubCategory courseSubCategory : list) {
                this.activity.categoryCourses.add(new Course(courseSubCategory.getTitle(), courseSubCategory.getImage(), courseSubCategory.getCourseId(), courseSubCategory.getName(), courseSubCategory.getDocCount(), courseSubCategory.getVidCount(), courseSubCategory.getQuizCount(), courseSubCategory.getEnrolled()));
            }
            this.activity.categoryCoursesAdapter.i();
            // Scrolls back to the top so the new courses are seen from the start.
            this.activity.scrollView.scrollTo(0, 0);
        }
        else if (!TextUtils.isEmpty(list.get(0).getId())) {
            this.activity.scrollView.setVisibility(0);
            if (this.activity.isSubCategoryView) {
                this.activity.entranceExams1List.setVisibility(8);
            }
            // The highlight is placed on the current child list before that list is replaced
            // below.
            if (this.activity.childCategories.size() != 0) {
                final GridLayoutManager layoutManager3 = new GridLayoutManager(this.activity, 2);
                this.activity.childCategoriesView.setLayoutManager(layoutManager3);
                this.activity.childCategoriesView.g1(this.position);
                this.activity.childCategoryAdapter.setSelectedPosition(this.position);
                this.activity.childCategoryAdapter.i();
            }
            else if (this.activity.subCategories.size() != 0) {
                final LinearLayoutManager layoutManager4 = new LinearLayoutManager(this.activity);
                layoutManager4.C2(0);
                this.activity.subCategoriesView.setLayoutManager(layoutManager4);
                this.activity.subCategoriesView.g1(this.position);
                this.activity.subCategoryAdapter.setSelectedPosition(this.position);
                this.activity.subCategoryAdapter.i();
                this.activity.welcomeText.setText(com.valmerix.class6.R.string.select_a_sub_category);
            }
            // The new level replaces the old child categories. Its selection is reset to -1, so
            // nothing in it is highlighted.
            this.activity.childCategories.clear();
            for (final CourseSubCategory courseSubCategory2 : list) {
                this.activity.childCategories.add(new Category(courseSubCategory2.getId(), courseSubCategory2.getCategoryTitle(), courseSubCategory2.getOrderBy()));
            }
            this.activity.categoryCourses.clear();
            this.activity.emptyLayout.setVisibility(8);
            this.activity.categoryCoursesAdapter.i();
            this.activity.childCategoryAdapter.setSelectedPosition(-1);
            this.activity.childCategoryAdapter.i();
            final GridLayoutManager layoutManager5 = new GridLayoutManager(this.activity, 2);
            this.activity.childCategoriesView.setLayoutManager(layoutManager5);
            this.activity.childCategoriesView.setItemAnimator(new c_2());
        }
        else if (list.get(0).getStatus() == 200) {
            // With no child categories in the divided view, the flat sub-category list is emptied
            // and the expandable list comes back. Returning here then shows the groups again.
            if (this.activity.isSubCategoryView && this.activity.childCategories.size() == 0) {
                this.activity.subCategories.clear();
                this.activity.subCategoryAdapter.setSelectedPosition(-1);
                this.activity.subCategoryAdapter.i();
                this.activity.entranceExams1List.setVisibility(0);
            }
            // Without a token yet, a loading dialog covers a fixed 2 second wait before the
            // sub-category opens. With a token it opens at once.
            if (TextUtils.isEmpty(this.activity.userSession.getToken())) {
                LoadingDialogHelper.show(this.activity, "Setting things up...");
                this.activity.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JoinNewCourseActivity$CategoryListResolver.this.activity.openSubCategory(JoinNewCourseActivity$CategoryListResolver.this.subCategoryId, JoinNewCourseActivity$CategoryListResolver.this.subCategoryName);
                    }
                }, 2000L);
            }
            else {
                this.activity.openSubCategory(this.subCategoryId, this.subCategoryName);
            }
            this.activity.analytics.logEvent("ChooseCatLast_view", null);
        }
    }
}
