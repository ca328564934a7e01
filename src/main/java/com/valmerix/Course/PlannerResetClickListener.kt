/*
 * Handles a button in two bottom sheets, chosen by which constructor built the listener. The
 * CourseActivity constructor sets action 0 for the planner update sheet; the LearnFragmentNew
 * constructor sets action 1 for the checklist exit popup. target and extra hold different types
 * for each action and are cast back in onClick, so they must stay paired with action. Every path
 * dismisses the dialog.
 */
package com.valmerix.Course

import android.os.Bundle
import android.view.View
import androidx.lifecycle.viewModelScope
import com.valmerix.fragment.LearnFragmentNew
import com.valmerix.retrofit2.CommonParams
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.Ref

class PlannerResetClickListener : View.OnClickListener {
    val dialog: BottomSheetDialog
    val action: Int
    val days: Int

    val target: Any
    val extra: Any

    /**
     * selectedItem is read only when the button is clicked, so changes the sheet makes to the Ref
     * before then are seen.
     */
    constructor(activity: CourseActivity, selectedItem: Ref.IntRef, dialog: BottomSheetDialog, days: Int){
        action = 0
        target = activity
        extra = selectedItem
        this.dialog = dialog
        this.days = days
    }

    constructor(dialog: BottomSheetDialog, finalType: String, fragment: LearnFragmentNew, days: Int){
        action = 1
        this.dialog = dialog
        target = finalType
        extra = fragment
        this.days = days

    }

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val activity = target as CourseActivity
                val selectedItem = extra as Ref.IntRef
                activity.getViewModel().firebaseAnalytics.logEvent("CourseScr_plannerUpdate${selectedItem.element}", null)
                // Option 1 only closes the sheet. Option 2 clears the saved schedule and requests
                // a new one. Any other value closes the sheet and opens the planner editor.
                when (selectedItem.element) {
                    1 -> dialog.dismiss()
                    2 -> {
                        dialog.dismiss()
                        // Both per-course preference keys are removed, the schedule and its lag
                        // constant. The schedule LiveData is then set to null before
                        // refreshSchedule runs.
                        activity.getViewModel()
                            .courseSchedulerPreferences.edit()
                            .remove("courseSchedule${activity.getViewModel().courseId}")
                            .apply()
                        activity.getViewModel()
                            .courseSchedulerPreferences.edit()
                            .remove("constantForLag${activity.getViewModel().courseId}")
                            .apply()
                        activity.getViewModel().scheduleLiveData.value = null
                        activity.getViewModel().refreshSchedule()
                        // Request parameters are built from the course id, the days passed to the
                        // constructor and the cached user token. Reading the token requires
                        // userCacheManager to be set.
                        val builder = CommonParams.Builder()
                        builder.add("YOUR_API_KEY", "apiKey")
                        builder.add(activity.getViewModel().courseId, "courseId")
                        builder.add(days, "days")
                        builder.add(activity.userCacheManager!!.getToken(), "token")
                        val params = CommonParams(builder)
                        val viewModel = activity.getViewModel()
                        val map = params.map
                        // The loading indicator is shown before the request work starts.
                        activity.showLoading()
                        kotlinx.coroutines.g.h(viewModel.viewModelScope, kotlinx.coroutines.X.a, null,
                            s0(viewModel, map, null), 2)
                    }
                    else -> {
                        dialog.dismiss()
                        activity.editPlanner()
                    }
                }
            }
            else -> {
                dialog.dismiss()
                val finalType = target as String
                // The popup's button type is logged under "type". onChecklistAction then receives
                // the constructor's days together with 0.
                val learnFragmentNew = extra as LearnFragmentNew
                val bundle = Bundle()
                bundle.putString("type", finalType)
                learnFragmentNew.getViewModel().firebaseAnalytics.logEvent("Act_checklist_Exitpopup_btn_click", bundle)
                learnFragmentNew.onChecklistAction(days, 0)
            }
        }
    }
}
