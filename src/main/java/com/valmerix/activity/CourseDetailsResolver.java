/*
 * Handles the reply to a course-details request by writing directly into CourseActivity's fields
 * and views. A failure takes the retry-then-error path only while no details are loaded yet; once
 * details are shown, a failure just stops the spinners. A reply with status 200 hands off to
 * StatusOkRunnable and fills in the enrollment and rating text. Any other status is treated as the
 * full details payload: it is stored on the activity, and the screen is rebound only when it
 * differs from what was stored before.
 */
package com.valmerix.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.valmerix.datamodels.Course;
import com.valmerix.datamodels.CourseDetailsObject;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.class6.R;

class CourseDetailsResolver extends ResponseResolver<CourseDetailsObject> {
    final boolean refresh;
    final CourseActivity courseActivity;

    /**
     * courseActivity is the screen that gets updated; context, apiName and requestInfo go to
     * ResponseResolver.
     */
    CourseDetailsResolver(CourseActivity courseActivity, Activity context, String apiName, String requestInfo, boolean refresh) {
        super(context, apiName, requestInfo);
        this.courseActivity = courseActivity;
        this.refresh = refresh;
    }

    @Override
    public void failure(APIError error) {
        // Failures only reach the retry and error path while courseDetailsObject is unset; once
        // details exist, the content already on screen stays.
        if (courseActivity.courseDetailsObject == null) {
            // Below 2, a retry runs on the UI thread. At exactly 2, the error is shown and the
            // attempt count goes back to 1. Above 2, nothing further is done.
            if (courseActivity.loadAttempt < 2) {
                courseActivity.runOnUiThread(new RetryLoadRunnable(this));
            } else if (courseActivity.loadAttempt == 2) {
                courseActivity.progressWheel.stopSpinning();
                courseActivity.progressWheel.setVisibility(View.GONE);
                // Setting the count back to 1 means the next failed load retries once before the
                // error shows again.
                courseActivity.loadAttempt = 1;
                courseActivity.placeholderLayout.setVisibility(View.VISIBLE);
                courseActivity.refreshLayout.setRefreshing(false);

                if (error.isNoInternet()) {
                    courseActivity.noInternetLayout.setVisibility(View.VISIBLE);
                } else {
                    courseActivity.placeholderText.setText(error.getMessage());
                    courseActivity.noInternetLayout.setVisibility(View.GONE);
                    courseActivity.okButton.setText(R.string.retry);
                    courseActivity.okButton.setVisibility(View.VISIBLE);
                    // The retry button's listener is built around this resolver.
                    courseActivity.okButton.setOnClickListener(new RetryClickListener(this));
                }
            }
        } else {
            courseActivity.progressWheel.stopSpinning();
            courseActivity.progressWheel.setVisibility(View.GONE);
            courseActivity.refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void success(CourseDetailsObject courseDetailsObject) {
        // Every success, even a null reply, hides the placeholder and no-internet views, shows the
        // scroll view and stops the spinners before the status is checked.
        courseActivity.placeholderLayout.setVisibility(View.GONE);
        courseActivity.noInternetLayout.setVisibility(View.GONE);
        courseActivity.scrollView.setVisibility(View.VISIBLE);
        courseActivity.progressWheel.setVisibility(View.GONE);
        courseActivity.progressWheel.stopSpinning();
        courseActivity.refreshLayout.setRefreshing(false);
        if (courseDetailsObject == null) {
        } else if (courseDetailsObject.getStatus() == 200) {
            courseActivity.runOnUiThread(new StatusOkRunnable(this));
            if (courseDetailsObject.getEnrolled() > 0) {
                // Integer division truncates, so 1234 enrolled shows as 123, and counts of 1 to 9
                // show as 0.
                long enrolled = courseDetailsObject.getEnrolled() / 10;
				courseActivity.enrolledUsersText.setText(String.format("%s students learning this week", courseActivity.countFormat.format(enrolled)));
            }
            if (courseDetailsObject.getAvgRating() > 0.0f) {
				courseActivity.ratingText.setText(String.format("Rated %s Stars", courseActivity.ratingFormat.format(courseDetailsObject.getAvgRating())));
                if (courseDetailsObject.getUsersRated() > 0) {
					// Appended directly after "Stars" with no space between them.
					courseActivity.ratingText.append(String.format("(%s+ users)", courseDetailsObject.getUsersRated()));
                }
            }
        } else {
            // Replies whose status is not 200 are treated as carrying the full course details.
            Course courseDetails = courseDetailsObject.getCourseDetails();
            // Both forms are serialized before the assignment below, so oldJson reflects the
            // previously stored details.
            String newJson = courseActivity.gson.toJson(courseDetailsObject);
            String oldJson = courseActivity.gson.toJson(courseActivity.courseDetailsObject);
            courseActivity.courseDetailsObject = courseDetailsObject;
            // Related courses are requested only while that list is still empty and the session
            // has a token.
            if (courseActivity.relatedCourses.size() == 0 && !TextUtils.isEmpty(courseActivity.userSession.getToken())) {
				courseActivity.loadRelatedCourses(courseDetails.getTitle(), courseDetails.getCatName(), courseDetails.getCatId());
            }
            // rebind the screen only when the details differ from the ones shown
            if (!oldJson.equals(newJson)) {
				courseActivity.enrolled = courseDetails.getIsEnrolled();
                // Enrolled courses are saved locally; otherwise the leave-course card is hidden.
                if (courseActivity.enrolled) {
					courseActivity.saveCourseLocally(courseDetailsObject);
                } else {
					courseActivity.leaveCourseCard.setVisibility(View.GONE);
                }
				courseActivity.bindCourseDetails(courseDetails);
				courseActivity.showCourseContents(courseDetailsObject.getCourseContentList(), courseDetails.getCatId(), courseDetails.getCatName(), courseDetails.getTitle());
				courseActivity.showSubCourses(courseDetailsObject.getSubCourses());
            }
        }
    }
}
