/*
 * Adapts one target object to many listener and callback interfaces: each override casts target
 * and either acts on its fields or forwards to it. The handlers cover refreshing a learn screen,
 * banner clicks that apply an invite code, content committed by the IME, the notification
 * permission result, scroll-driven analytics and header text, test option sheets, tab titles and
 * list item clicks. The rest relay to Task success listeners and continuations, a deferred remote
 * config handler, and a persistence critical section.
 */
package androidx.core.view.inputmethod

import android.content.ClipData
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultCallback
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.preference.PreferenceManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valmerix.Course.BottomSheetClickListener
import com.valmerix.Course.TestSheetClickListener
import com.valmerix.R
import com.valmerix.activity.ContentDisplayActivity
import com.valmerix.activity.HomeActivity_Depriicated
import com.valmerix.activity.RecommendedTestActivity
import com.valmerix.adapter.CourseAdapter
import com.valmerix.callback.ItemClickCallback
import com.valmerix.callback.ResultCallback
import com.valmerix.databinding.NotificationPermissionBinding
import com.valmerix.databinding.TestOptionsBottomSheetBinding
import com.valmerix.fragment.LearnFragment
import com.valmerix.fragment.LearnPlanFragment
import com.valmerix.fragment.PartnerFragment
import com.valmerix.fragment.PopularFragment
import com.valmerix.model.Popular
import com.valmerix.payment.ui.PlansPurchaseFragment
import com.valmerix.ui.activities.NewCompProfileActivity
import com.valmerix.util.CommonUtil
import com.valmerix.util.CourseNavigator
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener
import com.google.firebase.crashlytics.internal.RemoteConfigDeferredProxy
import com.google.firebase.crashlytics.internal.common.Utils
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider

import java.util.Arrays
import java.util.concurrent.CountDownLatch

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * target is what each interface method casts to its own type, and kind only matters in h.
 */
class d(@JvmField val target: Any?, @JvmField val kind: Int) : OnSuccessListener<Any?>, ItemClickCallback,
    ActivityResultCallback<Any?>, TabLayoutMediator.TabConfigurationStrategy, SwipeRefreshLayout.OnRefreshListener,
    CourseAdapter.ItemClickListener, NestedScrollView.d, ResultCallback, SynchronizationGuard.CriticalSection<Any?>,
    Deferred.DeferredHandler<Any?>, Continuation<Any?, Any?>, ReadOnlyProperty<Any, Any?> {

    /**
     * Reloads the cached user data and sets the endless scroll listener back to page 0.
     */
    override fun onRefresh() {
        val fragment = target as LearnFragment
        fragment.userData = fragment.userCacheManager.loadUserData()
        fragment.endlessScrollListener.currentPage = 0
        throw NullPointerException()
    }

    // Reads the invite code from the banner link and applies it.
    override fun a(url: String?) {
        val fragment = target as PlansPurchaseFragment
        val analytics = fragment.firebaseAnalytics!!
        analytics.logEvent("Sub_halfScr_popup_3_bnr_click", null)
        // A link without an invite parameter gives null, so nothing is applied, but the analytics
        // event above has already been logged.
        val inviteCode = Uri.parse(url).getQueryParameter("invite")
        androidx.compose.ui.semantics.j.n("invite code", inviteCode, "ddddd")
        if (inviteCode != null) {
            // The code is always applied with the fixed second argument "0".
            fragment.applyInviteCode(inviteCode, "0")
        }
    }

    // Passes content committed by the IME to the view as receivable content.
    fun b(contentInfo: g, flags: Int, bundle: Bundle?): Boolean {
        var extras = bundle
        val sdkInt = Build.VERSION.SDK_INT
        var handled = false
        // The read step runs only when flag bit 1 is set on API 25 and up; if contentInfo.a.b()
        // throws, the failure is logged and false is returned before anything reaches the view.
        if (sdkInt >= 25 && (flags and 1) != 0) {
            try {
                contentInfo.a.b()
            } catch (ex: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", ex)
                return handled
            }
            val parcelable = contentInfo.a.e() as Parcelable
            // The caller's bundle is copied, not changed, so adding the content info extra leaves
            // it as it was; a null bundle gets a fresh one.
            extras = if (extras == null) Bundle() else Bundle(extras)
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable)
        }
        val description = contentInfo.a.d()
        val impl: g.c = contentInfo.a
        // The content becomes a ClipData with one item, built from impl.a() under the description
        // from contentInfo.a.d().
        val clipData = ClipData(description, ClipData.Item(impl.a()))
        val builder: androidx.core.view.e.b
        // On API 31 and up the builder comes from e.a; older versions fill the compat builder's
        // fields directly, and both branches pass the same value 2.
        if (sdkInt >= 31) {
            builder = androidx.core.view.e.a(clipData, 2)
        } else {
            val compatBuilder = androidx.core.view.e.c()
            builder = compatBuilder
            compatBuilder.a = clipData
            compatBuilder.b = 2
        }
        builder.a(impl.c())
        builder.setExtras(extras)
        val content = builder.build()
        // handled becomes true only when T.o returns null for this view and content; any non-null
        // return leaves it false.
        if (androidx.core.view.T.o(target as View, content) == null) {
            handled = true
        }
        return handled
    }

    override fun onActivityResult(result: Any?) {
        // result is cast to Boolean, so a null or non-Boolean result throws here.
        val granted = result as Boolean
        val activity = target as HomeActivity_Depriicated
        if (granted) {
            (activity.binding.notificationPermissionLayout as NotificationPermissionBinding).actionButton.performClick()
            activity.updateBanckendWithNotificationPermission(true)
        } else {
            // When permission is denied, API 26 and up opens this package's notification settings
            // in a new task; older versions skip that step, and both still report false to the
            // backend.
            if (Build.VERSION.SDK_INT >= 26) {
                activity.startActivity(Intent("android.settings.APP_NOTIFICATION_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("android.provider.extra.APP_PACKAGE", activity.packageName))
            }
            activity.updateBanckendWithNotificationPermission(false)
        }
    }

    // Logs the footer view once and updates the package header when it scrolls into view.
    override fun d(view: NestedScrollView, i: Int, i2: Int) {
        val partnerFragment = target as PartnerFragment
        val rect = Rect()
        // rect starts as the scroll view's hit rectangle, and getLocalVisibleRect writes into it,
        // so the header check below reuses the rect the footer check just filled.
        partnerFragment.binding.scrollView.getHitRect(rect)
        // watermarkFooterLogged makes the footer event log once while the flag stays set.
        if ((partnerFragment.binding.watermarkFooter.footerLayout as LinearLayout).getLocalVisibleRect(rect) && !partnerFragment.watermarkFooterLogged) {
            partnerFragment.firebaseAnalytics.logEvent("PartnerScr_Watermark_Footer", null)
            partnerFragment.watermarkFooterLogged = true
        }
        // headerShown makes the header text change only on the first scroll that finds the card
        // visible.
        if ((partnerFragment.binding.infinityHeader.headerCard as CardView).getLocalVisibleRect(rect) && !partnerFragment.headerShown) {
            // A title that wraps to two lines is replaced by text with an explicit line break and
            // the category name, and the subtitle is hidden; otherwise the title is fixed and the
            // subtitle shows "for " plus the category; a missing catName becomes empty.
            if ((partnerFragment.binding.infinityHeader.titleText as TextView).lineCount == 2) {
                (partnerFragment.binding.infinityHeader.titleText as TextView).text = "Infinity Package for \n" + partnerFragment.preferences.getString("catName", "")
                partnerFragment.binding.infinityHeader.subtitleText.visibility = View.GONE
            } else {
                (partnerFragment.binding.infinityHeader.titleText as TextView).text = "Example Infinity Package"
                partnerFragment.binding.infinityHeader.subtitleText.visibility = View.VISIBLE
                partnerFragment.binding.infinityHeader.subtitleText.text = "for " + partnerFragment.preferences.getString("catName", "")
            }
            partnerFragment.headerShown = true
        }
    }

    // Shows the options sheet for the chosen test, or the offline notice without a connection.
    override fun e(pos: Int) {
        val learnPlanFragment = target as LearnPlanFragment
        val activity = learnPlanFragment.requireActivity()
        // Without a network, only d.O runs: no sheet opens and no analytics event is logged.
        if (!CommonUtil.isNetworkAvailable(activity)) {
            androidx.compose.animation.core.d.O(learnPlanFragment.requireActivity())
        } else {
            // A pos of -1, or one at or past the end of tests, opens no sheet, yet the event below
            // is still logged while the fragment is attached.
            if (learnPlanFragment.activity != null && pos != -1) {
                val tests = learnPlanFragment.tests
                if (pos < tests.size) {
                    val test = tests[pos]
                    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(learnPlanFragment.requireActivity())
                    // Missing catId or catName values fall back to "0".
                    val catId = sharedPreferences.getString("catId", "0")
                    val catName = sharedPreferences.getString("catName", "0")
                    val dialog = BottomSheetDialog(learnPlanFragment.requireActivity(), R.style.AppBottomSheetDialogTheme3)
                    val sheetBinding = TestOptionsBottomSheetBinding.inflate(learnPlanFragment.layoutInflater)
                    val root = sheetBinding.rootView as RelativeLayout
                    dialog.setContentView(root)
                    val hideOptionIcon = learnPlanFragment.hideOptionIcon
                    val mainOption = sheetBinding.mainOptionText as TextView
                    // hideOptionIcon clears all four compound drawables of the main option text.
                    if (hideOptionIcon) {
                        mainOption.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                    }
                    mainOption.setOnClickListener(BottomSheetClickListener(dialog, test, learnPlanFragment, catId, catName, 1))
                    val otherOptionListener = TestSheetClickListener(dialog, learnPlanFragment, test)
                    (sheetBinding.otherOptionText as TextView).setOnClickListener(otherOptionListener)
                    try {
                        // The dialog is shown only while the host activity is neither finishing
                        // nor destroyed, and any exception from these checks or from show is
                        // caught and dropped.
                        if (!learnPlanFragment.requireActivity().isFinishing && !learnPlanFragment.requireActivity().isDestroyed) {
                            dialog.show()
                        }
                    } catch (ex: Exception) {
                    }
                }
            }
            if (learnPlanFragment.activity != null) {
                val analytics = learnPlanFragment.firebaseAnalytics!!
                analytics.logEvent("Profile_MyActivity_attempted_click", null)
            }
        }
    }

    override fun execute(): Any? {
        // Runs inside the guard's critical section and returns whatever target's j() gives.
        return (target as com.google.android.datatransport.runtime.scheduling.persistence.d).j()
    }

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        val activity = target as RecommendedTestActivity
        // position picks one of the four fixed titles, so position 2 gets "Attempted", and a
        // position of 4 or more throws IndexOutOfBoundsException.
        val titles = Arrays.asList("Analysis", "Unattempted", "Attempted", "Recommended")
        // The tab view is inflated without a parent and then becomes the tab's custom view.
        val textView = LayoutInflater.from(activity).inflate(R.layout.custom_tab_textview2, null) as TextView
        textView.text = titles[position]
        tab.setCustomView(textView)
    }

    override fun getValue(thisRef: Any, property: KProperty<*>): Any? {
        // As a read-only delegate, the property always reads target.
        return target
    }

    override fun h(position: Int, view: View) {
        // kind 2 opens content, 5 opens a popular course only while the fragment is added, and
        // any other value opens a profile course.
        when (kind) {
            2 -> ContentDisplayActivity.handleItemClick(target as ContentDisplayActivity, view, position)

            5 -> {
                val popularFragment = target as PopularFragment
                if (popularFragment.isAdded) {
                    // Entries of popularList are cast to Popular, and the course is opened by the
                    // string form of its id.
                    CourseNavigator.openCourse(popularFragment.activity, (popularFragment.popularList[position] as Popular).id.toString())
                }
            }

            else -> {
                val profileActivity = target as NewCompProfileActivity
                // The analytics event is logged before the course opens, so it is recorded even if
                // opening the course throws.
                FirebaseAnalytics.getInstance(profileActivity).logEvent("TeacherProfile_Courses", null)
                CourseNavigator.openCourse(profileActivity, profileActivity.courses[position].id.toString())
            }
        }
    }

    override fun handle(provider: Provider<Any?>) {
        // Passes the provider to RemoteConfigDeferredProxy.a, with target as the listener.
        RemoteConfigDeferredProxy.a(target as CrashlyticsRemoteConfigListener, provider)
    }

    /**
     * target must be a one-argument function, and the result is passed to it unchanged.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(result: Any?) {
        (target as Function1<Any?, Any?>).invoke(result)
    }

    override fun then(task: Task<Any?>): Any? {
        // Utils.b gets the latch and the finished task, and its return value becomes the
        // continuation's result.
        return Utils.b(target as CountDownLatch, task)
    }
}
