/*
 * Acts as one shared click handler for many screens. The action code picks the branch, and the
 * untyped target is cast to the type that branch expects, so the pair passed at construction must
 * match or the cast throws ClassCastException. Branches close dialogs, forward clicks, validate
 * card payments, share answers or course links, log analytics events, open course or payment
 * screens, filter a video list and show a date picker. Each branch works on state owned by its
 * target; the listener keeps none of its own.
 */
package com.valmerix.Course

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.valmerix.PaymentCardsActivity
import com.valmerix.class6.R
import com.valmerix.activity.AskValmerixAi
import com.valmerix.activity.HomeActivity_Depriicated
import com.valmerix.activity.HomeDialogListener
import com.valmerix.activity.NotificationActivity
import com.valmerix.activity.RecommendedTestActivity
import com.valmerix.databinding.DialogSubCourseBinding
import com.valmerix.fragment.CourseSubFragment
import com.valmerix.fragment.LearnFragmentNew
import com.valmerix.fragment.QuizScoreFragment
import com.valmerix.fragment.VideoFragment
import com.valmerix.payment.ui.PaymentBaseActivity
import com.valmerix.payment.ui.PaymentOtherOptionActivity
import com.valmerix.ui.activities.NewCompProfileActivity
import com.valmerix.util.CommonUtil
import com.valmerix.util.CourseLauncher
import com.valmerix.util.ShareHelper
import com.payu.custombrowser.Bank
import org.json.JSONObject
import java.util.Locale

/**
 * target is typed Any? so a single class can serve every screen. Actions 0 to 14 have their own
 * cases, and any other value expects a Bank target.
 */
class CourseDialogClickListener(val target: Any?, val action: Int) :
    View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val activity = target as CourseActivity
                activity.dialog?.dismiss()

            }
            1 -> {
                val binding = target as DialogSubCourseBinding
                // Fires whatever click listener is already set on btnAction, so this view and the
                // button behave the same.
                binding.btnAction.callOnClick()
            }
            2 -> {
                val activity = target as PaymentCardsActivity
                val nameOnCard =
                    activity.getBinding().layoutCard.etCardName.text.toString()
                // Spaces are removed, so a number typed in groups such as "1234 5678" is sent as
                // "12345678".
                val cardNumber = activity.getBinding().layoutCard.etCardNumber.text.toString().replace(" ", "")
                val expiryDate =
                    activity.getBinding().layoutCard.etExpiry.text.toString()
                var expiryMonth = ""
                var expiryYear = ""
                // Expiry text is split at its first slash: the part before becomes the month and
                // the part after becomes the year.
                if (!TextUtils.isEmpty(expiryDate)) {
                    val index = expiryDate.indexOf('/')
                    expiryMonth = expiryDate.substring(0, index)
                    expiryYear = expiryDate.substring(index + 1)
                }
                val cvvNumber =
                    activity.getBinding().layoutCard.etCvv.text.toString()

                // All four fields must be non-empty. If any is blank, the click does nothing and
                // shows no message.
                if (!TextUtils.isEmpty(cvvNumber) && !TextUtils.isEmpty(expiryDate) && !TextUtils.isEmpty(
                        nameOnCard
                    ) && !TextUtils.isEmpty(cardNumber)
                ) {
                    // The amount is converted to the smallest currency unit. For example, "499.5"
                    // becomes 49950.0 and is sent as the integer 49950.
                    val amountInSubunits = activity.amount!!.toDouble() * 100
                    var payment: JSONObject? = null
                    try {
                        payment = JSONObject()
                        payment.put("currency", activity.currency!!.uppercase(Locale.getDefault()))
                        payment.put("amount", amountInSubunits.toInt())
                        payment.put("contact", activity.contact)
                        payment.put("email", activity.email)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (payment != null) {
                        try {
                            payment.put("method", "card")
                            payment.put("card[name]", nameOnCard)
                            payment.put("card[number]", cardNumber)
                            payment.put("card[expiry_month]", expiryMonth)
                            payment.put("card[expiry_year]", expiryYear)
                            payment.put("card[cvv]", cvvNumber)
                            payment.put("order_id", activity.orderId)
                            // Exceptions while adding the card fields or validating are only
                            // printed, so a failure leaves the screen unchanged.
                            activity.razorpay!!.validateFields(payment, com.airbnb.lottie.value.c(1, activity, payment))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            3 -> {
                val activity = target as AskValmerixAi
                val firebaseAnalytics = activity.firebaseAnalytics!!
                // Shares the answer text after CommonUtil.formatText, using mode 3.
                // firebaseAnalytics must already be set for the !! to pass.
                ShareHelper.share(3, activity, firebaseAnalytics, CommonUtil.formatText(activity.answerText).toString())
            }
            4 -> {
                val fragment = target as HomeDialogListener
                val activity = fragment.activity
                // The home dialog held by the listener's activity is dismissed first.
                // HomeActivity_Depriicated.handleDialogClose then runs with the flag true.
                activity.dialog.dismiss()
                HomeActivity_Depriicated.handleDialogClose(activity, true)
            }
            5 -> {
                val activity = target as NotificationActivity
                activity.onDialogConfirm()
            }
            6 -> {
                val activity = target as RecommendedTestActivity
                activity.onBackPressed()
            }
            7 -> {
                val fragment = target as CourseSubFragment
                // Closes the share dialog, then logs the click and the share. An existing
                // shareLink is reused. When the link is empty or null, createShareLink is called
                // with 1, 16, true, much as the course activity's share path does with 50.
                fragment.shareDialog.dismiss()
                val activity = fragment.requireActivity()
                CommonUtil.logClickEvent(activity, "Course Screen WhatsApp Share")
                fragment.logShare(3)

                if (TextUtils.isEmpty(fragment.shareLink))
                    fragment.createShareLink(1, 16, true)
                else
                    fragment.takeAndShareScreenshot(1,fragment.shareLink)
            }
            8 -> {
                val fragment = target as LearnFragmentNew
                fragment.getViewModel().firebaseAnalytics.logEvent("LearnScr_Watermark_Footer_click", null)
            }
            9 -> {
                val fragment = target as QuizScoreFragment
                fragment.firebaseAnalytics.logEvent("TestResultScr_docvid_improve_viewAll", null)
                // courseId counts only when it is non-empty and not "0" or "-1". If it fails,
                // baseCourseId is tried under the same rule. If neither qualifies, the View All
                // link is hidden.
                if (!TextUtils.isEmpty(fragment.courseId) && !fragment.courseId.equals("0", ignoreCase = true) &&
                    !fragment.courseId.equals("-1", ignoreCase = true)
                ) {
                    val bundle = Bundle()
                    bundle.putString("courseId", fragment.courseId)
                    bundle.putString("baseCourseId", fragment.baseCourseId)
                    bundle.putBoolean("isInfinity", fragment.isInfinity)
                    // A usable courseId opens SubCourseActivity directly with both ids and the
                    // infinity flag. A usable baseCourseId alone goes through
                    // CourseLauncher.openCourse.
                    val intent = Intent(fragment.activity, SubCourseActivity::class.java)
                    intent.putExtras(bundle)
                    fragment.startActivity(intent)
                } else if (!TextUtils.isEmpty(fragment.baseCourseId) && !fragment.baseCourseId.equals("0", ignoreCase = true) &&
                    !fragment.baseCourseId.equals("-1", ignoreCase = true)
                ) {
                    CourseLauncher.openCourse(fragment.activity, fragment.baseCourseId)
                } else
                    fragment.binding.layoutImprove.tvViewAll.visibility = View.GONE
            }
            10 -> {
                val fragment = target as VideoFragment
                // Acts as a toggle on the not-viewed filter. The first tap selects it, deselects
                // viewed and filters the adapter with "0". A second tap clears both chips and
                // restores the full videoList.
                if (!fragment.binding.tvNotViewed.isSelected) {
                    fragment.binding.tvViewed.isSelected = false
                    fragment.binding.tvNotViewed.isSelected = true
                    fragment.firebaseAnalytics.logEvent("SubCourse_vid_fltr_notViewed_click", null);
                    fragment.videoAdapter.DocumentFilter().filter("0") //Only not viewed
                } else {
                    fragment.binding.tvViewed.isSelected = false
                    fragment.binding.tvNotViewed.isSelected = false
                    fragment.videoAdapter.updateList(fragment.videoList)

                    // Visibility is set explicitly, so the full list shows and the empty view is
                    // hidden whatever the filtered state had shown.
                    fragment.binding.rvVideos.visibility = View.VISIBLE
                    fragment.binding.layoutEmpty.emptyView.visibility = View.GONE
                }
            }
            11 -> {
                //PaymentOtherOptionActivity
                val activity = target as PaymentOtherOptionActivity
                // The isAdded check keeps the same dialog fragment from being shown twice while it
                // is attached, for example on a double tap, since adding an already added fragment
                // throws. The date listener is set before each show.
                if (activity.datePickerDialog!!.isAdded == false) {
                    activity.datePickerDialog!!.x1 = activity.dateSetListener
                    activity.datePickerDialog!!.show(activity.supportFragmentManager, "DatePicker")
                }
            }
            12 ->{
                //Infinity Text
                val activity = target as NewCompProfileActivity
                // Opens PaymentBaseActivity with no category, course id "0" and the infinity
                // membership text, with the source set to the other user's profile. The tap is
                // logged afterwards.
                CommonUtil.logInfinityEvent(activity, "Other Profile Infinity Text")
                val bundle = Bundle()
                bundle.putString("catId", null)
                bundle.putString("catName", null)
                bundle.putString("courseId", "0")
                bundle.putString("source", "Other User Profile")
                bundle.putString("ad_text", activity.getString(R.string.valmerix_infinity_member))
                val intent = Intent(activity, PaymentBaseActivity::class.java)
                intent.putExtras(bundle)
                activity.startActivity(intent)
                activity.firebaseAnalytics.logEvent("OtherProfile_infinity_user_text", null)
            }
            13-> {
                //AppUpdate
                val task = target as com.google.android.play.core.appupdate.b
                task.a()
            }
            14 -> {
                val fragment = target as com.google.android.material.datepicker.l
                fragment.a2.isEnabled = fragment.Q().N()
                fragment.Y1.toggle()
                fragment.N1 = if (fragment.N1 == 1) 0 else 1
                fragment.U(fragment.Y1)
                fragment.T()
            }
            else -> {
                // Any action code not listed above expects target to be a Bank.
                val activity = target as Bank
                Bank.R(activity, view)
            }
        }
    }
}
