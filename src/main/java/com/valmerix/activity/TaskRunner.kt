package com.valmerix.activity

import android.os.Handler
import android.view.View
import com.valmerix.databinding.ContentHomeBinding
import com.valmerix.databinding.ItemPlanBinding
import com.valmerix.fragment.RecentDiscussionFragment
import com.valmerix.payment.ui.PlansPurchaseFragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.search.SearchView
import com.payu.custombrowser.Bank

/**
 * `target` must match the class cast in the branch that `type` picks. Any value above 8 takes the
 * dispose branch.
 */
class TaskRunner(val target: Any, val type: Int) : Runnable {

    // `type` selects which task runs on `target`.
    override fun run() {
        when (type) {
            0 -> {
                val receiver = target as HomeActivity_Depriicated.UpdateReceiver
                receiver.activity.apply {
                    updateUserInfo()
                    updateBadges()
                }
                (receiver.activity.binding.contentHome as ContentHomeBinding).updateBanner.visibility = View.GONE
                // Updates resume after 3000 ms, and the banner stays hidden. Handler() binds to
                // the calling thread's Looper and throws if that thread has none.
                Handler().postDelayed({ receiver.resumeUpdates() }, 3000L)
            }
            1 -> {
                val activity = target as RecommendedDocActivity
                activity.fetchDocs(activity.catId, activity.pageNo.toString())
            }
            2 -> {
                val activity = target as SubscriptionPaymentActivity_Depricated
                // Adds the button's top to its grandparent's top to get its position in the scroll
                // content, e.g. 40 + 600 = 640.
                val top = (activity.binding.planLayout.payButton.parent.parent as View).top
                val scrollY = activity.binding.planLayout.payButton.top + top
                activity.scrollView.v(scrollY)
            }
            3 -> {
                val fragment = target as RecentDiscussionFragment
                // The count is increased before the check, so the event is logged when it reaches
                // exactly 3.
                if (++fragment.callCount == 3) {
                    fragment.firebaseAnalytics!!.logEvent("Study_Group_3_Calls", null)
                }
                fragment.loadDiscussions(fragment.callCount)
            }
            4 -> {
                val dialog = target as BottomSheetDialog
                // Dismisses only if still showing, so a late run does nothing.
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
            5 -> {
                val fragment = target as PlansPurchaseFragment
                val binding = fragment.binding
                // Scrolls to 530 pixels below the top of the plans container.
                val scrollY = fragment.binding.plansContainer.top + 530
                binding.scrollView.v(scrollY)
            }
            6 -> {
                val item = target as ItemPlanBinding
                item.scrollView.v(item.headerLayout.height + 200)
            }
            7 -> {
                (target as SearchView).k()
            }
            8 -> {
                Bank.v(target as Bank)
            }
            else -> {
                (target as io.reactivex.rxjava3.disposables.b).dispose()
            }
        }
    }
}
