/*
 * Routes clicks from several unrelated screens through one View.OnClickListener. The constructor
 * captures three untyped objects and an integer mode, and onClick casts those objects to the types
 * that mode expects before acting. Modes 0 to 4 each select one action: forwarding a list item,
 * reporting a problem, sending feedback, submitting a plan code, or following an update prompt.
 * Any other mode opens the payment screen. A caller must pass objects whose runtime types match
 * its mode, because a mismatch only shows up as a ClassCastException when the view is clicked, not
 * at construction.
 */
package com.valmerix.adapterk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.valmerix.class6.R
import com.valmerix.activity.DownloadApkActivity
import com.valmerix.constant.AppConstants
import com.valmerix.contentLearn.DocViewerActivity
import com.valmerix.databinding.BottomDialogFeedbackBinding
import com.valmerix.databinding.DialogReportProblemBinding
import com.valmerix.datamodels.AppVersionInfo
import com.valmerix.datamodels.FeedbackResponse
import com.valmerix.home.FeedbackCallback
import com.valmerix.home.HomeActivity
import com.valmerix.model.UploadedTeachcontent
import com.valmerix.payment.ui.PaymentBaseActivity
import com.valmerix.payment.ui.PlansPurchaseFragment
import com.valmerix.retrofit2.CommonParams
import com.valmerix.retrofit2.RestClient
import com.valmerix.util.CommonUtil
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.analytics.FirebaseAnalytics
import kotlin.jvm.internal.Ref
import retrofit2.Call

// Shared click listener; mode selects which action runs on the captured objects.
class ActionClickListener(
    val target: Any?,
    val extra: Any?,
    val secondary: Any?,
    val mode: Int
) : View.OnClickListener {

    /**
     * Builds a mode 3 listener with extra left null, so the plan fragment always receives a null
     * code from listeners made this way.
     */
    constructor(planFragment: PlansPurchaseFragment, dialog: BottomSheetDialog) : this(planFragment, null, dialog, 3)

    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                // The position is read from the holder when the click happens, not when the
                // listener was made, so it follows later moves and can be RecyclerView.NO_POSITION
                // if the item was removed.
                val onItemClicked = target as (UploadedTeachcontent, Int) -> Unit
                val content = extra as UploadedTeachcontent
                val holder = secondary as RecyclerView.ViewHolder
                onItemClicked(content, holder.adapterPosition)
            }
            1 -> {
                val dialog = target as BottomSheetDialog
                val activity = extra as DocViewerActivity
                val bindingSheet = secondary as DialogReportProblemBinding
                // The report sheet is dismissed before the follow-up sheet is requested, which
                // receives true and the typed description text.
                dialog.dismiss()
                activity.showReportDetailsBottomSheet(true, bindingSheet.etDescription.text.toString())
            }
            2 -> {
                val binding = target as BottomDialogFeedbackBinding
                val homeActivity = extra as HomeActivity
                val sheet = secondary as BottomSheetDialog
                val etFeedback = binding.etFeedback as EditText
                // Blank or whitespace-only feedback only shows a toast: nothing is logged or sent
                // and the sheet is not dismissed here.
                if (etFeedback.text.toString().trim().isEmpty()) {
                    Toast.makeText(
                        homeActivity,
                        homeActivity.getString(R.string.please_give_feedback),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    homeActivity.appData.firebaseAnalytics.logEvent("Feedback_Popup_Submit", null)
                    val telephonyManager =
                        homeActivity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    val carrierName = telephonyManager.networkOperatorName
                    // These values are written into the shared AppConstants fields, so anything
                    // reading them afterwards sees the values from the latest submission.
                    AppConstants.simOperatorName = telephonyManager.simOperatorName
                    AppConstants.networkCountryIso = telephonyManager.networkCountryIso
                    val connectionType = CommonUtil.getConnectionType(homeActivity)
                    // The version in this summary text is a literal and is separate from the
                    // numeric appVersion parameter added below.
                    val deviceInfo = "Model: ${Build.MODEL} Manufacturer: ${Build.MANUFACTURER} " +
                            "Brand: ${Build.BRAND} App Version: 5.3.4_class6 Android Version: ${Build.VERSION.RELEASE} " +
                            "CarrierName: $carrierName Mode: $connectionType"
                    // Each add call takes the value first and the parameter name second; the
                    // message is trimmed, so surrounding spaces are never sent, and the rating is
                    // always 1.
                    val builder = CommonParams.Builder()
                    builder.add("YOUR_API_KEY", "apiKey")
                    builder.add("SIDEBAR_FEEDBACK", "screen_name")
                    builder.add(homeActivity.appData.userData?.token, "token")
                    builder.add(etFeedback.text.toString().trim(), "message")
                    builder.add(1, "rating")
                    builder.add(deviceInfo, "deviceInfo")
                    builder.add(534, "appVersion")
                    val params = CommonParams(builder)
                    val call: Call<FeedbackResponse> = RestClient.getInstance().sendFeedback(params.map)
                    // The request runs asynchronously, and handling its result is left to
                    // FeedbackCallback, which gets the activity, the sheet and the parameters'
                    // string form.
                    call.enqueue(FeedbackCallback(homeActivity, sheet, params.toString()))
                }
            }
            3 -> {
                // Submits the captured code together with a fixed second argument, then dismisses
                // the dialog.
                val planFragment = target as PlansPurchaseFragment
                val dialog = secondary as BottomSheetDialog
                val code = extra as String?
                planFragment.submitCode(code, "0000")
                dialog.dismiss()
            }
            4 -> {
                val firebaseAnalytics = target as FirebaseAnalytics
                // The click is logged before the null check, so it is recorded even when no
                // version info was captured; in that case nothing else happens.
                firebaseAnalytics.logEvent("App_update_popup_click", null)
                val versionInfo = extra as AppVersionInfo?

                if (versionInfo != null) {
                    val activity = secondary as Activity
                    if (TextUtils.isEmpty(versionInfo.playStoreVersionUrl)) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        val packageManager = activity.packageManager
                        intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.example.class6")
                        // resolveActivity avoids ActivityNotFoundException when no installed app
                        // handles the view intent; the user gets a toast instead.
                        if (intent.resolveActivity(packageManager) != null) activity.startActivity(intent)
                        else Toast.makeText(activity, R.string.something_went_wrong, Toast.LENGTH_LONG).show()
                        // In all three update paths the current activity is finished, even when
                        // only the toast was shown.
                        activity.finish()
                    } else if (versionInfo.playStoreVersionUrl.contains("play.google.com")) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        val packageManager = activity.packageManager
                        val storeUrl = versionInfo.playStoreVersionUrl
                        // The referrer is appended with an ampersand and only when the URL equals
                        // the app's own store string ignoring case, so that string must already
                        // contain a query.
                        intent.data = Uri.parse(
                            if (versionInfo.playStoreVersionUrl.equals(activity.getString(R.string.valmerix_play_store), ignoreCase = true))
                                "$storeUrl&referrer=GOTIT"
                            else storeUrl
                        )
                        if (intent.resolveActivity(packageManager) != null) activity.startActivity(intent)
                        else Toast.makeText(activity, R.string.something_went_wrong, Toast.LENGTH_LONG).show()
                        activity.finish()
                    } else {
                        // A non-empty URL that is not on the store opens DownloadApkActivity, and
                        // it passes apkUrl as the url extra rather than the store URL.
                        activity.startActivity(
                            Intent(activity, DownloadApkActivity::class.java).apply {
                                putExtra("url", versionInfo.apkUrl)
                            }
                        )
                        activity.finish()
                    }
                }
            }
            else -> {
                val activity = target as Activity
                val bundleRef = extra as Ref.ObjectRef<Bundle>
                val preferences = secondary as SharedPreferences

                // Any mode other than 0 to 4 lands here; when offline, the activity is handed to
                // d.O and no analytics or navigation happens.
                if (!CommonUtil.isNetworkConnected(activity)) {
                    androidx.compose.animation.core.d.O(activity)
                } else {
                    FirebaseAnalytics.getInstance(activity).logEvent("Popup_halfScr_plans_claim_click", bundleRef.element)
                    // The Ref gives the same Bundle object the caller holds, so the keys put below
                    // are written into the caller's bundle as well.
                    val bundle = bundleRef.element
                    // Category values fall back to the string "0" when missing from preferences,
                    // and courseId is always "0".
                    bundle.putString("catId", preferences.getString("catId", "0"))
                    bundle.putString("catName", preferences.getString("catName", "0"))
                    bundle.putString("courseId", "0")
                    bundle.putString("inviteCode", "PROMO200")
                    bundle.putString("source", "special offer popup")
                    bundle.putInt("selectedPlan", CommonUtil.defaultPlan)

                    val intent = Intent(activity, PaymentBaseActivity::class.java)
                    intent.putExtras(bundle)
                    activity.startActivity(intent)
                }
            }
        }
    }
}
