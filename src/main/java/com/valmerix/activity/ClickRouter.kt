package com.valmerix.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import com.valmerix.R
import com.valmerix.commondialog.CommonDialog
import com.valmerix.customViews.LoadingDialog
import com.valmerix.datamodels.SubscriptionPaymentData
import com.valmerix.fragment.LearnFragment
import com.valmerix.fragment.LearnFragmentNew
import com.valmerix.payment.ui.PaymentBaseActivity
import com.valmerix.retrofit2.CommonParams
import com.valmerix.retrofit2.RestClient
import com.valmerix.ui.AnalysisFragNewKot
import com.valmerix.ui.FlashCardActivityNew
import com.valmerix.ui.activities.MyPurchasesActivityK
import com.valmerix.util.CommonUtil
import retrofit2.Call

/**
 * `target` must be an instance of the class cast in the branch that `type` picks, otherwise
 * onClick throws ClassCastException.
 */
class ClickRouter(
    val target: Any,
    val type: Int
) : View.OnClickListener {

    // `type` selects which click action runs on `target`.
    override fun onClick(view: View) {
        // Values 0 to 10 each have a branch. Every other value falls through to the purchase-retry
        // branch.
        when (type) {
            0 -> {
                (target as HeaderSingleViewActivity).finish()
            }
            1 -> {
                (target as ImageViewerActivity).finish()
            }
            2 -> {
                val activity = target as PracticeReviseActivity
                activity.firebaseAnalytics!!.logEvent("LearnScr_headerDocVid_ftr_viewPlan_click", null)
                val catName = activity.catName
                val catId = activity.catId
                LoadingDialog.show(activity, "Loading")
                val builder = CommonParams.Builder()
                androidx.compose.foundation.text.b.n(activity.userCacheManager, builder, "token", "apiKey", "YOUR_API_KEY")
                // `add` takes the value first and the key second.
                builder.add(catName, "catname")
                // bundleid and course are always sent as empty strings.
                builder.add("", "bundleid")
                builder.add("", "course")
                builder.add(catId, "catid")
                val params = CommonParams(builder)
                val subscriptionDetails: Call<SubscriptionPaymentData> =
                    RestClient.getApiService().getSubscriptionDetails(params.asMap())
                val paramsText = params.toString()
                subscriptionDetails.enqueue(SubscriptionDetailsResolver(activity, catId, catName, paramsText))
            }
            3 -> {
                val commonDialog = target as CommonDialog
                // The listener runs before the dialog closes.
                commonDialog.listener.onConfirm()
                commonDialog.dialog.dismiss()
            }
            4 -> {
                val fragment = target as LearnFragment
                fragment.firebaseAnalytics.logEvent("LearnScr_renew_ad_click", null)
                CommonUtil.setPaymentSource(
                    fragment.activity,
                    "Learn Tab Renew Reminder"
                )
                val bundle = Bundle()
                // When a bundle category is set, its id is sent as catId. bundleId is added only
                // if it parses as an integer; if parsing fails it is left out and the intent still
                // starts.
                if (!TextUtils.isEmpty(fragment.bundleCatId)) {
                    try {
                        bundle.putInt("bundleId", Integer.valueOf(fragment.bundleId))
                    } catch (ignored: Exception) {
                    }
                    bundle.putString("catId", fragment.bundleCatId)
                } else {
                    bundle.putString("catId", fragment.catId)
                }
                bundle.putString("catName", fragment.catName)
                // courseId is always "0" from this entry point.
                bundle.putString("courseId", "0")
                bundle.putString("source", "Learn Tab Renew Reminder")
                bundle.putString(
                    "ad_text",
                    fragment.binding.renewAdLayout.tvAdText.text.toString()
                )
                val intent = Intent(
                    fragment.activity,
                    SubscriptionPaymentActivity_Depricated::class.java
                )
                intent.putExtras(bundle)
                fragment.startActivity(intent)
            }
            5 -> {
                (target as LearnFragment.PlanDialogListener).fragment.planDialog.dismiss()
            }
            6 -> {
                val fragment = target as LearnFragmentNew
                fragment.homeActivity.firebaseAnalytics.logEvent("LearnScr_unlock_courses_btn_click", null)
                // Toggles the included-courses list and flips the arrow drawable to match.
                // Expanding it also collapses the tips row when llTips is visible.
                if (fragment.isInfinityExpanded) {
                    fragment.isInfinityExpanded = false
                    androidx.compose.material3.D.g(fragment).tvIncludedCourses.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_include_courses_infinity, 0, R.drawable.ic_down_arrow_grey, 0)
                    androidx.compose.material3.D.g(fragment).llIncludedCourses.visibility = View.GONE
                } else {
                    fragment.isInfinityExpanded = true
                    androidx.compose.material3.D.g(fragment).tvIncludedCourses.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_include_courses_infinity, 0,
                        R.drawable.ic_up_arrow_grey, 0)
                    androidx.compose.material3.D.g(fragment).llIncludedCourses.visibility = View.VISIBLE
                    fragment.homeActivity.bindInfinityOption!!.apply {
                        if (llTips.isVisible) {
                            androidx.compose.material3.D.g(fragment).tvTips.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bulb_infinity, 0, R.drawable.ic_down_arrow_grey, 0)
                            androidx.compose.material3.D.g(fragment).llTips.visibility = View.GONE
                        }
                    }
                }
            }
            7 -> {
                (target as AlertDialog).dismiss()
            }
            8 -> {
                (target as Dialog).dismiss()
            }
            9 -> {
                AnalysisFragNewKot.handleClick(target as AnalysisFragNewKot, view)
            }
            10 -> {
                val activity = target as FlashCardActivityNew
                activity.firebaseAnalytics.logEvent("FlashCard_close_click", null)
                activity.finish()
            }
            else -> {
                val activity = target as MyPurchasesActivityK
                // When offline, only the helper runs and no payment screen opens.
                if (!CommonUtil.isNetworkAvailable(activity)) {
                    androidx.compose.animation.core.d.O(activity)
                } else {
                    val bundle = android.support.v4.media.a.k(activity.firebaseAnalytics, "MyPurchase_retry_payment_failure", null)
                    bundle.putString("catId", activity.catId.toString())
                    bundle.putString("catName", activity.catName.toString())
                    // bundleId is added only when it is non-null.
                    activity.bundleId?.let { bundle.putInt("bundleId", it.toInt()) }
                    bundle.putString("courseId", activity.courseId.toString())

                    val intent = Intent(activity, PaymentBaseActivity::class.java)
                    intent.putExtras(bundle)
                    activity.startActivity(intent)
                }
            }
        }
    }
}
