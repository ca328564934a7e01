/*
 * A single click listener serves many screens: the integer kind chosen at construction selects one
 * branch, and that branch casts target to the type it expects and acts on it. Several branches
 * follow the same path: they record a payment source, fill a Bundle with catId, catName, courseId
 * and source, start PaymentBaseActivity and log an analytics event. Other branches go back,
 * finish, dismiss dialogs, toggle a list filter, mark activation complete or throttle repeated
 * clicks. A target that does not match its kind throws ClassCastException at the cast, and any
 * kind outside 0 to 15 falls through to the Bank branch.
 */
package com.valmerix.Course

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valmerix.activity.DynamicPopularTestActivity
import com.valmerix.activity.ForumActivity1
import com.valmerix.activity.MySavedListActivity
import com.valmerix.activity.SubscriptionPaymentActivity_Depricated
import com.valmerix.adapter.ForumAdapter
import com.valmerix.commondialog.CommonDialogHolder
import com.valmerix.databinding.ViewBindingAdLayout
import com.valmerix.databinding.ViewBindingEmptyLayout
import com.valmerix.fragment.DocumentFragment
import com.valmerix.fragment.LearnFragment
import com.valmerix.fragment.RecommendedCourseFragment
import com.valmerix.leaderboardgroupchat.GroupDetailActivity
import com.valmerix.payment.ui.PaymentBaseActivity
import com.valmerix.signin_signup.ui.NewSignUpActivity
import com.valmerix.ui.FlashCardActivityNew
import com.valmerix.ui.activities.MyPurchasesActivityK
import com.valmerix.ui.activities.NewCompProfileActivity
import com.valmerix.util.CommonUtil
import com.payu.custombrowser.Bank

// Shared click listener; `kind` selects which screen's click action runs on `target`.
class ClickHandler(val target: Any, val kind: Int) : View.OnClickListener {
    /**
     * The branch depends only on kind, never on which view was clicked; view is used only by the
     * fallback branch.
     */
    override fun onClick(view: View) {
        when (kind) {
            // Kind 0 checks the network first: when offline, only the call on the host activity
            // runs, so nothing is started or logged. When online, the category and course ids come
            // from the view model, and the event is logged only after startActivity returns.
            0    -> {
                val activity = target as SubCourseActivity
                if (!CommonUtil.isNetworkAvailable(activity.hostActivity())) {
                    androidx.compose.animation.core.d.O(activity.hostActivity())
                } else {
                    CommonUtil.trackPaymentSource(activity.hostActivity(), "Dynamic Test")
                    val bundle = Bundle()
                    bundle.putString("catId", activity.viewModel().catId)
                    bundle.putString("catName", activity.viewModel().catName)
                    bundle.putString("courseId", activity.viewModel().courseId)
                    bundle.putString("source", "Dynamic Test Screen")
                    val intent = Intent(activity.hostActivity(), PaymentBaseActivity::class.java)
                    intent.putExtras(bundle)
                    activity.startActivity(intent)
                    activity.viewModel().firebaseAnalytics.logEvent("DynamicTest_unlimited_dyna_test_ad_click", null)
                }
            }
            // Kinds 1 and 10 only forward the click to the target's onBackPressed.
            1    -> (target as DynamicPopularTestActivity).onBackPressed()
            2    -> {
                // Kind 2 has the same offline guard as kind 0, but its ids come from preferences.
                // A missing catId or catName is sent as an empty string, and courseId is always
                // "0".
                val activity = target as MySavedListActivity
                if (!CommonUtil.isNetworkAvailable(activity)) {
                    androidx.compose.animation.core.d.O(activity)
                } else {
                    val bundle = Bundle()
                    bundle.putString("catId", activity.preferences().getString("catId", ""))
                    bundle.putString("catName", activity.preferences().getString("catName", ""))
                    bundle.putString("courseId", "0")
                    bundle.putString("source", "Learnova Pricing Learn Tab")
                    val intent = Intent(activity, PaymentBaseActivity::class.java)
                    intent.putExtras(bundle)
                    activity.startActivity(intent)
                    activity.firebaseAnalytics.logEvent("MySavedList_PerMonthPricing_click", null)
                }
            }
            3    -> {
                // Kind 3 has no network check and relaunches the same activity class it is called
                // from, passing the "Your Plan expires in " prefix as ad_text.
                val activity = target as SubscriptionPaymentActivity_Depricated
                CommonUtil.trackPaymentSource(activity, "Learn Tab Renew Reminder")
                val bundle = Bundle()
                bundle.putString("catId", activity.catId)
                bundle.putString("catName", activity.catName)
                bundle.putString("courseId", "0")
                bundle.putString("source", "Learn Tab Renew Reminder")
                bundle.putString("ad_text", "Your Plan expires in ")
                val intent = Intent(activity, SubscriptionPaymentActivity_Depricated::class.java)
                intent.putExtras(bundle)
                // Only with the permission granted is an existing instance of this activity
                // brought forward instead of a new one being stacked; the assignment replaces any
                // flags already on the intent.
                if (ContextCompat.checkSelfPermission(activity, "android.permission.REORDER_TASKS") == PackageManager.PERMISSION_GRANTED) {
                    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                }
                activity.startActivity(intent)
            }
            4    -> {
                // Kind 4's target is the offer dialog holder, and the activity is reached through
                // it; the event is logged before the dialog is dismissed.
                val activity = (target as SubscriptionPaymentActivity_Depricated.SubOfferDialogHolder).activity
                activity.firebaseAnalytics.logEvent("Sub_offer_applied_popup_join_click", null)
                activity.offerDialog.dismiss()
            }
            5    -> {
                // Kind 5 does nothing when the adapter has no listener. Otherwise the listener
                // must be a ForumActivityListener, or the cast throws, and performClick runs
                // whatever handler the action button already has.
                val listener = (target as ForumAdapter).listener
                if (listener != null) {
                    (listener as ForumActivity1.ForumActivityListener).activity.binding.actionButton.performClick()
                }
            }
            6    -> {
                // The confirm callback runs before the dialog is dismissed, so it still sees the
                // dialog open.
                val holder = target as CommonDialogHolder
                holder.callback.onConfirm()
                holder.dialog.dismiss()
            }
            7    -> {
                // The selected state of tvNotViewed acts as the toggle. First click: it becomes
                // selected and the adapter is filtered with "0". Second click: both labels are
                // cleared, the full documentList is restored, and the list is shown while the
                // empty view is hidden.
                val fragment = target as DocumentFragment
                if (!fragment.binding.tvNotViewed.isSelected) {
                    fragment.binding.tvViewed.isSelected = false
                    fragment.binding.tvNotViewed.isSelected = true
                    val adapter = fragment.documentAdapter
                    adapter.DocumentFilter().filter("0")
                    fragment.firebaseAnalytics.logEvent("SubCourse_doc_fltr_notViewed_click", null)
                } else {
                    fragment.binding.tvViewed.isSelected = false
                    fragment.binding.tvNotViewed.isSelected = false
                    fragment.documentAdapter.updateList(fragment.documentList)
                    (fragment.binding.rvDocuments as RecyclerView).visibility = View.VISIBLE
                    (fragment.binding.emptyLayout as ViewBindingEmptyLayout).emptyView.visibility = View.GONE
                }
            }
            8    -> {
                // Kind 8 dismisses the activation dialog, fills the success layout with the user
                // name and exam name, and then shows it.
                val fragment = (target as LearnFragment.LearnActivationListener).fragment
                fragment.activationDialog.dismiss()
                val tvCongrats = fragment.binding.activationLayout.tvCongrats as TextView
                val activity = fragment.activity
                androidx.privacysandbox.ads.adservices.java.internal.a.n("Congrats ",
                        CommonUtil.getUserName(activity), "!", tvCongrats)
                // The message contains a <br> tag, so it goes through CommonUtil.fromHtml before
                // being set as the text.
                fragment.binding.activationLayout.tvMessage.text = CommonUtil.fromHtml("You\u2019re all set for your " + fragment.examName
                        + " preparation<br>Happy learning with Learnova!")
                (fragment.binding.activationLayout.successLayout as RelativeLayout).visibility = View.VISIBLE
                // Completion is recorded in three places, all under the same key: the fragment
                // field, the user attributes and the preferences.
                fragment.isActivationComplete = true
                fragment.userAttributes.put("USER_ACTIVATION_COMPLETE_NEW", true)
                androidx.appcompat.view.menu.d.t(fragment.preferences, "USER_ACTIVATION_COMPLETE_NEW", true)
            }
            9    -> {
                val fragment = target as RecommendedCourseFragment
                // fragment.activity is nullable; the permission check below uses !!, so this
                // branch requires the fragment to be attached.
                val activity = fragment.activity
                CommonUtil.trackPaymentSource(activity, "LearnTab Header Course old")
                val bundle = Bundle()
                bundle.putString("catId", fragment.catId)
                bundle.putString("catName", fragment.catName)
                bundle.putString("courseId", "0")
                bundle.putString("source", "Learn Tab Header Course")
                // The ad text is read from the layout at click time, so the payment screen
                // receives whatever text is showing at that moment.
                bundle.putString("ad_text_old", (fragment.binding.adLayout as ViewBindingAdLayout).tvAdText.text.toString())
                val intent = Intent(fragment.activity, PaymentBaseActivity::class.java)
                intent.putExtras(bundle)
                // As in kind 3, the reorder flag is set only when REORDER_TASKS is granted.
                if (ContextCompat.checkSelfPermission(fragment.activity!!,
                        "android.permission.REORDER_TASKS") == PackageManager.PERMISSION_GRANTED) {
                    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                }
                fragment.startActivity(intent)
                // The analytics bundle is separate from the intent bundle, so the two carry
                // different keys.
                val adBundle = Bundle()
                androidx.appcompat.graphics.drawable.d.h((fragment.binding.adLayout as ViewBindingAdLayout).tvAdText, adBundle, "Ad_Text_old")
                fragment.firebaseAnalytics.logEvent("LearnScr_headerCourseScr_Infinity_Ad_c_o", adBundle)
            }
            10   -> (target as GroupDetailActivity).onBackPressed()
            11   -> {
                // Kind 11 logs before it starts the activity. Unlike kind 2, missing ids default
                // to "0", and no source key is sent. preferences must be non-null, because of !!.
                val activity = target as FlashCardActivityNew
                activity.firebaseAnalytics().logEvent("FlashCard_floating_ad_click", null)
                val bundle = Bundle()
                bundle.putString("catId", activity.preferences!!.getString("catId", "0"))
                bundle.putString("catName", activity.preferences!!.getString("catName", "0"))
                bundle.putString("courseId", "0")
                val intent = Intent(activity, PaymentBaseActivity::class.java)
                intent.putExtras(bundle)
                activity.startActivity(intent)
            }
            12   -> {
                val activity = target as MyPurchasesActivityK
                // Ignore clicks that come within a second of the previous one
                val currentTimeMillis = System.currentTimeMillis()
                // The comparison is strict and the timer moves only on accepted clicks. Example:
                // with lastClickTime 5000, a click at 5800 (difference 800) is ignored and
                // lastClickTime stays 5000. A click at 6000 (difference exactly 1000) is also
                // ignored. A click at 6100 passes, setting lastClickTime to 6100 and adding one to
                // clickCount.
                if (currentTimeMillis - activity.lastClickTime > 1000L) {
                    activity.lastClickTime = currentTimeMillis
                    activity.clickCount++
                    activity.showPurchaseDetails(activity.selectedIndex, activity.selectedPurchasesData)
                }
            }
            // Kind 13 simply closes the profile screen.
            13   -> (target as NewCompProfileActivity).finish()
            14   -> {
                // Kind 14 accepts any Activity and starts NewSignUpActivity with no extras.
                val activity = target as Activity
                activity.startActivity(Intent(activity, NewSignUpActivity::class.java))
            }
            15   -> {
                val delegate = target as com.google.android.material.textfield.d
                val editText = delegate.i
                // Nothing happens when i is null; otherwise the text is cleared first and q() is
                // called after it.
                if (editText != null) {
                    editText.text?.clear()
                    delegate.q()
                }
            }
            else -> Bank.Z(target as Bank, view)
        }
    }
}
