/*
 * Handles taps in a course-screen bottom sheet, branching on the action code given at
 * construction: 0 logs a planner-exit event and ends the planner update on the activity, and any
 * other value logs a share event and shares the course. Every path closes the dialog.
 */
package com.valmerix.Course

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

class BottomSheetClickListener(val activity: CourseActivity, val dialog: BottomSheetDialog, val action: Int) :
    View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                activity.getViewModel().firebaseAnalytics.logEvent("CourseScr_plannerUpdateExit", null)
                activity.onPlannerUpdateExit()
                dialog.dismiss()
            }
            else -> {
                activity.getViewModel().firebaseAnalytics.logEvent("Share_popup1_whatsapp", null)
                dialog.dismiss()
                // With no cached link, createShareLink is asked to build one. Otherwise the
                // existing link goes straight to the screenshot share.
                if (activity.shareLink.isNullOrEmpty())
                    activity.createShareLink(1, 50, true)
                else
                    activity.takeAndShareScreenshot(1,activity.shareLink)
            }
        }
    }
}
