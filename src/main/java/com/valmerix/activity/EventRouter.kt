package com.valmerix.activity

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.text.InputFilter
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valmerix.R
import com.valmerix.callback.ItemClickListener
import com.valmerix.customViews.LoadingDialog
import com.valmerix.databinding.ReportUserDialogBinding
import com.valmerix.fragment.MyProfileFragment
import com.valmerix.fragment.RecommendedDocFragment
import com.valmerix.fragment.UserInfoResolver
import com.valmerix.retrofit2.RestClient
import com.valmerix.ui.activities.NewCompProfileActivity
import com.valmerix.util.CommonUtil
import com.valmerix.util.LoginHelper
import com.valmerix.util.TestUtil
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.firebase.analytics.connector.AnalyticsConnector
import com.google.firebase.crashlytics.AnalyticsDeferredProxy
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.hbb20.CountryCodePicker
import kotlinx.coroutines.launch

/**
 * One object serves several callback interfaces. Each override casts `owner` to the one type that
 * callback expects, so a router built around any other owner throws ClassCastException when that
 * callback fires.
 */
class EventRouter(val owner: Any) :
    SwipeRefreshLayout.OnRefreshListener, CountryCodePicker.OnCountryChangeListener, ActivityResultCallback<ActivityResult>, ItemClickListener, androidx.appcompat.widget.J.c, SynchronizationGuard.CriticalSection<Any?>, Deferred.DeferredHandler<AnalyticsConnector> {

    /**
     * Returns true for the three handled items and false for any other id, so the menu can pass
     * unhandled items on.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val activity = owner as NewCompProfileActivity
        when (item.itemId) {
            R.id.action_block -> {
                LoadingDialog.show(activity, "Loading...")
                // `isBlocked` is nullable. Null counts as not blocked, so an unknown state sends a
                // block request.
                if (activity.isBlocked == true) {
                    activity.lifecycleScope.launch { activity.unblockUser() }
                } else {
                    activity.lifecycleScope.launch { activity.blockUser() }
                }
            }
            R.id.action_report -> {
                val reportBinding = ReportUserDialogBinding.inflate(activity.layoutInflater)
                reportBinding.tvCancel.setOnClickListener {
                    activity.reportDialog?.dismiss()
                }
                reportBinding.tvReport.setOnClickListener {
                    activity.reportDialog?.dismiss()
                    activity.sendReport()
                }
                val builder = AlertDialog.Builder(activity)
                builder.setView(reportBinding.rootLayout)
                builder.setCancelable(true)
                activity.reportDialog = builder.create()
                // The dialog is shown only while the activity is alive, because showing on a
                // finishing or destroyed window throws. Any other exception thrown while showing
                // is printed, not rethrown.
                try {
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        activity.reportDialog?.show()
                        if (activity.reportDialog?.window != null) {
                            val back = ColorDrawable(Color.TRANSPARENT)
                            // A transparent background inset by 20 pixels on every side leaves a
                            // clear margin around the dialog layout.
                            val inset = InsetDrawable(back, 20)
                            activity.reportDialog?.window?.setBackgroundDrawable(inset)
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            R.id.action_follow -> {
                LoadingDialog.show(activity, "Loading...")
                activity.firebaseAnalytics.logEvent("OtherProfile_follow_btn_click", null)
                val userData = activity.userCacheManager.userData
                // Following needs both loaded profile data and a logged-in user. Otherwise the
                // loading dialog shown above is dismissed here, before the login prompt opens.
                if (activity.profileData != null && userData?.isLoggedIn == true) {
                    activity.lifecycleScope.launch { activity.followUser() }
                } else {
                    LoadingDialog.dismiss()
                    LoginHelper.showLogin(activity, "")
                }
            }
            else -> return false
        }
        return true
    }

    override fun handle(provider: Provider<AnalyticsConnector>) {
        AnalyticsDeferredProxy.a(owner as AnalyticsDeferredProxy, provider)
    }

    override fun execute(): Any? {
        (owner as com.google.android.datatransport.runtime.scheduling.jobscheduling.j).i.a()
        return null
    }

    override fun onActivityResult(result: ActivityResult) {
        val fragment = owner as MyProfileFragment
        if (result.resultCode == Activity.RESULT_OK) {
            // User info is reloaded only for a RESULT_OK result carrying is_Profile_Update=true.
            // Without a network nothing is fetched.
            if (result.data?.getBooleanExtra("is_Profile_Update", false) == true) {
                val activity = fragment.requireActivity()
                if (CommonUtil.isNetworkAvailable(activity)) {
                    val builder = androidx.activity.result.d.b("apiKey", "YOUR_API_KEY")
                    androidx.activity.b.o(fragment.userCacheManager, builder, "userId")
                    val params = androidx.compose.animation.b.e(fragment.userCacheManager, builder, "token", builder)
                    RestClient.getApiService().getUserInfo(
                        params.asMap()
                    ).enqueue(UserInfoResolver(fragment, fragment.activity, params.toString()))
                }
            }
        }
    }

    override fun onCountrySelected() {
        val activity = owner as PhoneInputActivity
        // Code "91" caps the number at 10 characters. Any other code allows up to 20 and also runs
        // the international handler.
        when (activity.binding!!.countryCodePicker.selectedCountryCode) {
            "91" -> activity.binding!!.phoneInput.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
            else -> {
                activity.binding!!.phoneInput.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
                activity.onInternationalCountrySelected()
            }
        }
    }

    override fun onRefresh() {
        (owner as LevelActivity).refreshData()
    }

    override fun onItemClick(position: Int, v: View) {
        val fragment = owner as RecommendedDocFragment
        fragment.firebaseAnalytics.logEvent("LearnScr_headerRecomm_test_click", null)
        val item = fragment.testList[position]
        TestUtil.openTest(fragment.requireActivity(), item.testId, item.title, item.courseId)
    }
}
