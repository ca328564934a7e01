/*
 * Selects the third plan option in the planner bottom sheet. It marks that option selected and
 * highlighted and greys the other two. It then computes a target date with
 * CourseActivity.getDateAfterDays from days.element, shows it formatted, and logs an event named
 * with the week count.
 */
package com.valmerix.Course

import android.view.View
import androidx.core.content.ContextCompat
import com.valmerix.class6.R
import com.valmerix.databinding.BottomSheetPlannerBinding
import kotlin.jvm.internal.Ref

/**
 * days, weeks and date are Ref holders shared with the code that builds the sheet. This listener
 * reads the day and week counts from them and writes the chosen date back into date, where that
 * code can read it.
 */
class PlannerOptionClickListener(
    val activity: CourseActivity,
    val binding: BottomSheetPlannerBinding,
    val days: Ref.IntRef,
    val weeks: Ref.IntRef,
    val date: Ref.ObjectRef<String>
) : View.OnClickListener {

    override fun onClick(view: View) {
        binding.tvPlanOption3.isSelected = true
        binding.tvPlanOption2.isSelected = false
        binding.tvPlanOption1.isSelected = false
        binding.tvPlanOption3.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary))
        binding.tvPlanOption2.setTextColor(ContextCompat.getColor(activity, R.color.grey_darker))
        binding.tvPlanOption1.setTextColor(ContextCompat.getColor(activity, R.color.grey_darker))
        date.element = CourseActivity.getDateAfterDays(days.element)
        binding.tvTargetDate.text = (CourseActivity.formatDate(date.element) + "")
        // For example, with weeks.element 4 the event is "CourseScr_planner4weeks".
        activity.getViewModel().firebaseAnalytics.logEvent("CourseScr_planner${weeks.element}weeks", null)
    }
}
