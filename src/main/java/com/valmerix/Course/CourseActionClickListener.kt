/*
 * Dispatches a view click to one of eighteen numbered actions, or to a fallback for any other
 * actionId, by casting the untyped target to the type that action expects. The target and actionId
 * are fixed when the listener is built. If they don't match, the error shows up only on click, as
 * a ClassCastException. Several branches log an analytics event and then start PaymentBaseActivity
 * with catId, catName and courseId extras. Others dismiss dialogs, forward the click to another
 * view or to a static handler, or check form input before submitting or navigating.
 */
package com.valmerix.Course

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.PopupMenu
import com.valmerix.class6.R
import com.valmerix.activity.CategoryCourseActivity
import com.valmerix.activity.ContentDisplayActivity
import com.valmerix.activity.HeaderSingleViewActivity
import com.valmerix.contentLearn.DocViewerActivity
import com.valmerix.databinding.BottomSheetBinding
import com.valmerix.databinding.DescriptionBinding
import com.valmerix.databinding.DialogBinding
import com.valmerix.databinding.GiftingDetailsBinding
import com.valmerix.fragment.CategoryFragment
import com.valmerix.fragment.CouponDialogFragment
import com.valmerix.fragment.CourseSubFragment
import com.valmerix.fragment.LearnPlanFragment
import com.valmerix.fragment.StudyGroupFragment
import com.valmerix.payment.ui.PaymentBaseActivity
import com.valmerix.payment.ui.PaymentOtherOptionActivity
import com.valmerix.ui.AnalysisFragNewKot
import com.valmerix.ui.activities.NewCompProfileActivity
import com.valmerix.ui.gifting.ui.AddUserGiftingDetailsFragments
import com.valmerix.util.CommonUtil
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref

/**
 * Target is held as Any and cast only inside onClick, so one class can serve unrelated screens;
 * actionId picks both the cast and the behaviour.
 */
class CourseActionClickListener(val target: Any, val actionId: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (actionId) {
            // Writes 3 into the shared IntRef, so any code holding the same reference reads 3
            // after this click.
            0 -> {
                (target as Ref.IntRef).element = 3
            }
            1 -> {
                val activity = target as SubCourseActivity
                activity.viewModel.firebaseAnalytics.logEvent("SubCourseScr_Improve_LaterClick", null)
                // improveDialog must already be assigned when this runs, because the !! throws
                // NullPointerException on null.
                activity.improveDialog!!.dismiss()
            }
            // The clicked view is passed through so the static handler can tell which view was
            // clicked.
            2 -> ContentDisplayActivity.onActionClick(target as ContentDisplayActivity, view)
            3 -> {
                val activity = target as HeaderSingleViewActivity
                activity.firebaseAnalytics!!.logEvent("LearnScr_headerDocVid_ftr_viewPlan_click", null)
                // The bundle copies the activity's current catId, catName, bundleId and courseId
                // at click time, so later changes to those fields don't reach the payment screen.
                val bundle = Bundle()
                bundle.putString("catId", activity.catId)
                bundle.putString("catName", activity.catName)
                bundle.putInt("bundleId", activity.bundleId)
                bundle.putString("courseId", activity.courseId)
                val intent = Intent(activity, PaymentBaseActivity::class.java)
                intent.putExtras(bundle)
                activity.startActivity(intent)
            }
            4 -> {
                val adapter = target as com.valmerix.adapterk.FlashCardAdapter
                val bundle = android.support.v4.media.a.k(adapter.firebaseAnalytics, "FlashCard_unlock_all_fsh_click", null)
                val preferences = adapter.sharedPreferences!!
                // Category values fall back to "0" when missing from preferences, and courseId is
                // always "0" here, so the payment screen gets no specific course.
                bundle.putString("catId", preferences.getString("catId", "0"))
                bundle.putString("catName", preferences.getString("catName", "0"))
                bundle.putString("courseId", "0")
                // The adapter has no activity of its own, so its context starts the payment
                // screen.
                val context = adapter.context
                val intent = Intent(context, PaymentBaseActivity::class.java)
                intent.putExtras(bundle)
                context.startActivity(intent)
            }
            5 -> {
                val activity = target as DocViewerActivity
                // The network check runs first: when offline, no event is logged and the payment
                // screen is not opened.
                if (!CommonUtil.isNetworkAvailable(activity)) {
                    androidx.compose.animation.core.d.O(activity)
                } else {
                    // The source label identifies this entry point; the event is logged after
                    // navigation has been requested.
                    activity.goToPaymentScreen("ValmeRix Pricing Content Tab")
                    activity.mContVModel.firebaseAnalytics.logEvent("DocScr_btm_infinity_viewplans_click", null)
                }
            }
            // Reloads course data on the fragment the callback wraps, so the callback must hold a
            // live fragment.
            6 -> (target as CourseSubFragment.CourseSubFragmentCallback).fragment.loadCourseData()
            7 -> {
                val fragment = target as CategoryFragment
                val bundle = Bundle()
                bundle.putString("catId", fragment.catId)
                bundle.putString("catName", fragment.catName)
                // The Intent is built from fragment.activity, and the fragment itself starts it.
                fragment.startActivity(Intent(fragment.activity, CategoryCourseActivity::class.java).putExtras(bundle))
            }
            8 -> {
                val fragment = target as LearnPlanFragment
                // Same offline guard as action 5, but its source label names the Learn tab instead
                // of the content tab.
                if (!CommonUtil.isNetworkAvailable(fragment.requireActivity())) {
                    androidx.compose.animation.core.d.O(fragment.requireActivity())
                } else {
                    val bundle = Bundle()
                    // sharedPreferences is dereferenced with !! for each key, so it must be
                    // initialised before this click.
                    bundle.putString("catId", fragment.sharedPreferences!!.getString("catId", "0"))
                    bundle.putString("catName", fragment.sharedPreferences!!.getString("catName", "0"))
                    bundle.putString("courseId", "0")
                    bundle.putString("source", "ValmeRix Pricing Learn Tab")
                    val intent = Intent(fragment.activity, PaymentBaseActivity::class.java)
                    intent.putExtras(bundle)
                    fragment.startActivity(intent)
                }
            }
            9 -> {
                val fragment = target as StudyGroupFragment
                // The event is logged before the tutorial opens with the fragment's tutorialLink.
                fragment.firebaseAnalytics!!.logEvent("StudyGrp_tutorial_click", null)
                CommonUtil.openTutorial(fragment.requireActivity(), fragment.tutorialLink)
            }
            10 -> {
                val fragment = target as CouponDialogFragment
                val builder = StringBuilder("sd").append(fragment.isUpiValid).append('_')
                val validationMessage = fragment.validationMessage
                androidx.activity.b.q(builder, validationMessage, "ccc")
                // On a valid UPI, the old error text is cleared and error display turned off, so a
                // message from an earlier invalid attempt doesn't stay on screen.
                if (fragment.isUpiValid) {
                    (fragment.binding.tilUpiId as TextInputLayout).error = ""
                    (fragment.binding.tilUpiId as TextInputLayout).isErrorEnabled = false
                    val data = fragment.postData
                    // Submission needs postData to be non-null with code 0; otherwise the click
                    // does nothing more and the dialog stays open.
                    if (data != null && data.code == 0) {
                        val upiId = (fragment.binding.etUpiId as TextInputEditText).text.toString()
                        // The listener gets the text from etUpiId as it is at click time, and the
                        // dialog is dismissed only after the listener returns.
                        fragment.upiListener.onUpiIdSubmitted(upiId)
                        fragment.dismiss()
                        val resultBuilder = StringBuilder("__")
                        val codeData = fragment.postData
                        val codeBuilder = resultBuilder.append(codeData?.code).append("__")
                        val resultData = fragment.postData
                        androidx.activity.b.q(codeBuilder, resultData?.result, "ccc")
                    }
                } else {
                    // The validationMessage read above is the one shown on the input layout.
                    val inputLayout = fragment.binding.tilUpiId as TextInputLayout
                    inputLayout.error = validationMessage
                    inputLayout.isErrorEnabled = true
                }
            }
            // callOnClick runs btnPrimary's own listener, so both views share one handler.
            11 -> (target as BottomSheetBinding).btnPrimary.callOnClick()
            12 -> {
                val activity = target as PaymentOtherOptionActivity
                // The clicked view is disabled before anything else; view must be non-null because
                // of the !!.
                activity.disableButtonClick(view!!)
                activity.firebaseAnalytics!!.logEvent("Sub_intnational_pay_UPI_click", null)
                // paymentMethod is set to "UPI" before either payment call, so both payment paths
                // see it.
                activity.paymentMethod = "UPI"
                // When requiresUserCheck is set, payment goes ahead only if isUserVerified returns
                // true; otherwise the click ends after logging. Both paths pass 2.
                if (activity.requiresUserCheck) {
                    val preferences = activity.preferences
                    val userCacheManager = activity.userCacheManager
                    if (CommonUtil.isUserVerified(preferences, userCacheManager, activity)) {
                        activity.proceedWithPayment(2)
                    }
                } else {
                    activity.initiatePayment(2)
                }
            }
            13 -> (target as BottomSheetDialog).dismiss()
            14 -> AnalysisFragNewKot.onSecondaryClick(target as AnalysisFragNewKot, view)
            // performClick also plays the click sound and sends the accessibility event, unlike
            // callOnClick.
            15 -> ((target as DialogBinding).rlContainer as RelativeLayout).performClick()
            16 -> {
                val activity = target as NewCompProfileActivity
                // The popup menu is anchored to the clicked view, so view must be non-null.
                val popupMenu = PopupMenu(activity, view!!)
                val inflater = popupMenu.menuInflater
                val menu = popupMenu.menu
                inflater.inflate(R.menu.menu_profile, menu)
                val blockItem = menu.findItem(R.id.action_block)
                // The follow item is hidden whenever canFollow is false.
                menu.findItem(R.id.action_follow).isVisible = activity.canFollow
                activity.userCacheManager.userData
                // The comparison with true sends both null and false to the Unblock title.
                if (activity.showBlockOption == true) {
                    blockItem.setTitle(R.string.block)
                } else {
                    blockItem.setTitle(R.string.unblock)
                }
                popupMenu.setOnMenuItemClickListener(androidx.compose.ui.graphics.colorspace.p(activity))
                popupMenu.show()
            }
            17 -> {
                // Checks run in order: name empty, email empty, email pattern, phone empty, phone
                // pattern. The first failure sets an error on its own field and stops the chain.
                val fragment = target as AddUserGiftingDetailsFragments
                FirebaseAnalytics.getInstance(fragment.requireContext())
                    .logEvent("Popup_gift_user_details_proceed_click", null)
                val nameText = (fragment.binding!! as GiftingDetailsBinding).etName.text
                // The empty check fires only for non-null text of length 0; for example "" shows
                // "Please enter name", and null text passes on to the email checks.
                if (nameText != null && nameText.length == 0) {
                    (fragment.binding!! as GiftingDetailsBinding).tilName.error = "Please enter name"
                } else {
                    val emailText = (fragment.binding!! as GiftingDetailsBinding).etEmail.text
                    if (emailText != null && emailText.length == 0) {
                        (fragment.binding!! as GiftingDetailsBinding).tilEmail.error = "Please enter email"
                    } else {
                        // fails early when the validator has not been set up
                        fragment.validateEditText
                        val email = (fragment.binding!! as GiftingDetailsBinding).etEmail.text.toString()
                        val emailPattern = Patterns.EMAIL_ADDRESS
                        if (!emailPattern.matcher(email).matches()) {
                            (fragment.binding!! as GiftingDetailsBinding).tilEmail.error = "Enter your valid email"
                        } else {
                            val phoneText = (fragment.binding!! as GiftingDetailsBinding).etPhone.text
                            if (phoneText != null && phoneText.length == 0) {
                                (fragment.binding!! as GiftingDetailsBinding).tilPhone.error = "Please enter contact number"
                            } else {
                                val phone = (fragment.binding!! as GiftingDetailsBinding).etPhone.text.toString()
                                // The platform phone pattern is rebuilt from its regex text on
                                // each click and must match the whole entry.
                                val phonePattern = Pattern.compile(Patterns.PHONE.toString())
                                if (!phonePattern.matcher(phone).matches()) {
                                    (fragment.binding!! as GiftingDetailsBinding).tilPhone.error = "Enter your valid mobile number"
                                } else {
                                    // The bundle stays empty; the recipient values are stored on
                                    // the view model instead, read fresh from the fields.
                                    val bundle = Bundle()
                                    fragment.mViewModel.recipientEmail =
                                        (fragment.binding!! as GiftingDetailsBinding).etEmail.text.toString()
                                    fragment.mViewModel.recipientName =
                                        (fragment.binding!! as GiftingDetailsBinding).etName.text.toString()
                                    fragment.mViewModel.recipientPhone =
                                        (fragment.binding!! as GiftingDetailsBinding).etPhone.text.toString()
                                    // Navigation to plan selection happens only after all five
                                    // checks pass and all three recipient fields are stored.
                                    androidx.compose.animation.core.d.B(fragment)
                                        .k(R.id.action_addUserGiftingDetailsFragments_to_selectPlanFragment, bundle)
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                // Any actionId not listed above, including a negative one, lands here, so the
                // target must then be a DescriptionBinding.
                val binding = target as DescriptionBinding
                androidx.compose.ui.semantics.j.m(binding.tvDescription, "maxLines", intArrayOf(500), 100L)
                // The read-more control is hidden once the description has been expanded.
                binding.tvReadMore.visibility = View.GONE
            }
        }
    }
}
