/*
 * Dispatches a view click to one of twelve numbered actions, or to a fallback for any other
 * actionId, by casting the untyped target to the type that action needs. Most actions work
 * directly on the target: dismissing dialogs, resetting a list filter, showing progress, or
 * opening a popup or the payment screen. A few forward the click to another view or to a static
 * handler. Target and actionId must be paired correctly, because a mismatch shows up only as a
 * ClassCastException on click.
 */
package com.valmerix.Course

import android.app.AlertDialog
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import com.valmerix.class6.R
import com.valmerix.activity.ActivityClickListener
import com.valmerix.activity.HeaderSingleViewActivity
import com.valmerix.activity.JoinNewCourseActivity2
import com.valmerix.databinding.SuccessDialogBinding
import com.valmerix.fragment.CouponDialogFragment
import com.valmerix.fragment.LearnFragmentNew
import com.valmerix.leaderboardgroupchat.InviteLinkActivity
import com.valmerix.payment.ui.PaymentBaseActivity
import com.valmerix.payment.ui.PaymentOtherOptionActivity
import com.valmerix.ui.AnalysisFragNewKot
import com.valmerix.ui.activities.MyPurchasesActivityK
import com.valmerix.util.CommonUtil
import com.facebook.login.DeviceAuthDialog
import kotlin.jvm.internal.Ref

class CourseViewClickListener(val target: Any, val actionId: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (actionId) {
            // Writes 2, while the other listener's action 0 writes 3, so code sharing the IntRef
            // can tell which was clicked.
            0 -> {
                (target as Ref.IntRef).element = 2
            }
            1 -> {
                val activity = target as HeaderSingleViewActivity
                // Selecting All deselects Filtered and clears the filter flag on both the adapter
                // and the activity. notifyDataSetChanged then redraws the list unfiltered; the
                // adapter must be non-null.
                activity.binding.tvFiltered.isSelected = false
                activity.binding.tvAll.isSelected = true
                activity.adapter!!.showFilteredOnly = false
                activity.isFilterApplied = false
                activity.adapter!!.notifyDataSetChanged()
                activity.firebaseAnalytics!!.logEvent("LearnScr_header_all_fltr", null)
            }
            2 -> (target as JoinNewCourseActivity2).showProgress("Setting up your courses...")
            3 -> (target as AlertDialog).dismiss()
            4 -> {
                val fragment = target as LearnFragmentNew
                fragment.binding.layoutInfoStrip.visibility = View.GONE
            }
            5 -> {
                val fragment = target as CouponDialogFragment
                // The layout is inflated with no parent, and the popup then sizes it to
                // MATCH_PARENT in both directions.
                val helperView = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.upi_helper, null, false)
                val closeButtonId = R.id.close_button
                val closeButton: View? = androidx.compose.foundation.layout.K.z(closeButtonId, helperView) as ImageView?
                if (closeButton == null) {
                    val resourceName = helperView.resources.getResourceName(closeButtonId)
                    throw NullPointerException("Missing required view with ID: " + resourceName)
                }
                val layout = helperView as RelativeLayout
                // The popup is wrapped in an ObjectRef and given to ActivityClickListener with
                // action 1 as the close button's listener.
                val popupWindow = Ref.ObjectRef<PopupWindow>()
                // true makes the popup focusable.
                popupWindow.element = PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
                closeButton.setOnClickListener(ActivityClickListener(popupWindow, 1))
                // The popup is centred over rootLayout.
                popupWindow.element.showAtLocation(fragment.binding.rootLayout, Gravity.CENTER, 0, 0)
            }
            6 -> (target as androidx.appcompat.app.AlertDialog).dismiss()
            7 -> (target as InviteLinkActivity).onBackPressed()
            8 -> {
                val activity = target as PaymentOtherOptionActivity
                val model = activity.viewModel
                // User data is copied into the view model and the method label is set; no payment
                // is started by this click.
                model.userData = activity.userCacheManager!!.userData
                activity.paymentMethod = "Other Payment Methods"
                activity.firebaseAnalytics!!.logEvent("Sub_intnational_pay_otherMethods_click", null)
            }
            9 -> AnalysisFragNewKot.onPrimaryClick(target as AnalysisFragNewKot, view)
            10 -> {
                val activity = target as MyPurchasesActivityK
                // When offline, nothing is logged and the payment screen is not opened.
                if (!CommonUtil.isNetworkAvailable(activity)) {
                    androidx.compose.animation.core.d.O(activity)
                } else {
                    val bundle = android.support.v4.media.a.k(activity.firebaseAnalytics, "More_Rewards_Coupon", null)
                    bundle.putString("catId", activity.sharedPreferences!!.getString("catId", "0"))
                    bundle.putString("catName", activity.sharedPreferences!!.getString("catName", "0"))
                    bundle.putString("courseId", "0")
                    // This entry adds the fixed invite code alongside courseId "0", unlike the
                    // other payment entry points.
                    bundle.putString("inviteCode", "VALMERIX200")
                    val intent = Intent(activity, PaymentBaseActivity::class.java)
                    intent.putExtras(bundle)
                    activity.startActivity(intent)
                }
            }
            // callOnClick runs btnContinue's own listener, so both views share one handler.
            11 -> ((target as SuccessDialogBinding).btnContinue as Button).callOnClick()
            else -> (target as DeviceAuthDialog).onCancel()
        }
    }
}
