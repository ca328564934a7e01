/*
 * Runs one of fourteen deferred actions selected by the type code given at construction. Each case
 * casts target to the type it needs, so a mismatched target fails with ClassCastException when
 * run. The cases are independent: a guarded back press, invoking a lambda, recreating an activity
 * with a separate path below API 28, a worker check, and UI updates such as hiding loaders,
 * scrolling to a section, hiding the keyboard or restarting the home screen. Types above 12 fall
 * to the Bank case.
 */
package androidx.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.O
import androidx.cardview.widget.CardView
import androidx.core.app.g
import androidx.work.CoroutineWorker
import com.valmerix.activity.HomeActivity_Depriicated
import com.valmerix.activity.SearchActivity
import com.valmerix.activity.SubscriptionPaymentActivity_Depricated
import com.valmerix.adapter.CourseAdapter
import com.valmerix.contentLearn.DocViewerActivity
import com.valmerix.customViews.LoadingDialog
import com.valmerix.databinding.ItemCardBinding
import com.valmerix.databinding.StatusLayoutBinding
import com.valmerix.fragment.CourseSubFragment
import com.valmerix.fragment.ExploreCourseCallback
import com.valmerix.fragment.LearnFragmentNew
import com.valmerix.home.HomeActivity
import com.valmerix.payment.ui.PlansPurchaseFragment
import com.valmerix.util.CommonUtil
import com.payu.custombrowser.Bank

class o(target: Any?, type: Int) : Runnable {
    @JvmField
    val type: Int = type

    @JvmField
    val target: Any? = target

    override fun run() {
        when (type) {
            0 -> {
                val activity = target as ComponentActivity
                // super.onBackPressed() may fail after the state is saved or once the host is gone; both cases are ignored
                try {
                    ComponentActivity.`access$onBackPressed$s1027565324`(activity)
                } catch (e: IllegalStateException) {
                    // Any other IllegalStateException, and below any other NullPointerException,
                    // is rethrown; only these two exact messages are swallowed.
                    if (e.message != "Can not perform this action after onSaveInstanceState") {
                        throw e
                    }
                } catch (e: NullPointerException) {
                    if (e.message != "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference") {
                        throw e
                    }
                }
                return
            }
            // Runs the stored lambda and discards its result.
            1 -> {
                (target as Function0<*>).invoke()
                return
            }
            2 -> {
                val activity = target as Activity
                // A finishing activity is left alone.
                if (!activity.isFinishing) {
                    val sdkInt = Build.VERSION.SDK_INT
                    // API 28 and above always use the plain recreate().
                    if (sdkInt >= 28) {
                        activity.recreate()
                    } else {
                        val isApi26Or27 = sdkInt == 26 || sdkInt == 27
                        val method = g.f
                        // Below API 28 the activity is recreated through reflection; any failure falls back to a plain recreate
                        if ((!isApi26Or27 || method != null) && (g.e != null || g.d != null)) {
                            try {
                                val handle = g.c.get(activity)
                                // If either g.c or g.b reads null from the activity, control
                                // leaves this block and recreates normally.
                                if (handle != null) {
                                    val receiver = g.b.get(activity)
                                    if (receiver != null) {
                                        val application = activity.application
                                        val callbacks = g.a(activity)
                                        application.registerActivityLifecycleCallbacks(callbacks)
                                        val handler = g.g_3
                                        // The callbacks are registered and d(callbacks, handle) is
                                        // posted before recreating; e(application, callbacks) is
                                        // posted in finally, so it is queued whether or not the
                                        // call throws.
                                        handler.post(androidx.core.app.d(callbacks, handle))
                                        try {
                                            if (sdkInt != 26 && sdkInt != 27) {
                                                activity.recreate()
                                            } else {
                                                // API 26 and 27 call method reflectively on receiver
                                                // with handle and fixed remaining arguments; other
                                                // levels call recreate().
                                                method!!.invoke(
                                                    receiver,
                                                    handle,
                                                    null,
                                                    null,
                                                    0,
                                                    false,
                                                    null,
                                                    null,
                                                    false,
                                                    false
                                                )
                                            }
                                        } finally {
                                            handler.post(androidx.core.app.e(application, callbacks))
                                        }
                                        // Returning here skips the fallback recreate below.
                                        return
                                    }
                                }
                            } catch (th: Throwable) {
                            }
                        }
                        // Reached when a condition above fails or any throwable is caught,
                        // including one thrown by the call inside the try.
                        activity.recreate()
                    }
                }
                return
            }
            3 -> {
                val worker = target as CoroutineWorker
                if (worker.c.a_4 is androidx.work.impl.utils.futures.a.b) {
                    worker.b_4.g(null)
                }
                return
            }
            4 -> {
                // The status text replaces the progress bar: the bar is removed from the layout
                // and tvStatus shows outer.statusText.
                val outer = (target as HomeActivity_Depriicated.LoadHandler).`this$0`
                (outer.binding.statusLayout as StatusLayoutBinding).progressBar.visibility = View.GONE
                (outer.binding.statusLayout as StatusLayoutBinding).tvStatus.setText(outer.statusText)
                (outer.binding.statusLayout as StatusLayoutBinding).tvStatus.visibility = View.VISIBLE
                return
            }
            5 -> {
                val activity = target as SearchActivity
                val currentFocus = activity.currentFocus
                // The keyboard is hidden only when a view has focus, the suggestion view is
                // visible and the search input is empty; flag 0 requests no extra hide flags.
                if (currentFocus != null && activity.suggestionView.visibility == View.VISIBLE &&
                    TextUtils.isEmpty(activity.searchInput.text.toString())
                ) {
                    (activity.getSystemService("input_method") as InputMethodManager)
                        .hideSoftInputFromWindow(currentFocus.windowToken, 0)
                }
                return
            }
            6 -> {
                val activity = target as SubscriptionPaymentActivity_Depricated
                activity.loadPlan(activity.selectedPlan, activity.selectedPrice.toString(), false)
                return
            }
            7 -> {
                val activity = target as DocViewerActivity
                val imageView = activity.binding?.ivOverlay
                // Throws NullPointerException if binding or ivOverlay is null, since the ?. chain
                // is followed by !!.
                imageView!!.visibility = View.GONE
                return
            }
            8 -> {
                (target as CourseSubFragment).binding.loader.visibility = View.GONE
                return
            }
            9 -> {
                val callback = target as ExploreCourseCallback
                if (LoadingDialog.isShowing()) {
                    LoadingDialog.dismiss()
                }
                CourseAdapter.setSelectedPosition(0)
                val fragment = callback.fragment
                // finish() only marks the activity to finish, so fragment.activity is still used
                // below. The three flags start HomeActivity in a new task with the existing task
                // cleared.
                fragment.activity!!.finish()
                val intent = Intent(fragment.activity, HomeActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                fragment.startActivity(intent)
                // TextUtils.isEmpty treats null as empty, so a null exploreLink skips both the
                // link and the clicked_link event.
                if (!TextUtils.isEmpty(fragment.exploreLink)) {
                    val uri = Uri.parse(fragment.exploreLink)
                    val activity = fragment.activity
                    CommonUtil.openLink(uri, activity, "Explore Course")
                    O.m(fragment.analytics, "clicked_link")
                }
                return
            }
            10 -> {
                val fragment = target as LearnFragmentNew
                val top = fragment.getBinding().coursesSection.top
                val header = fragment.headerBinding!!
                // The target is the card's top plus the courses section's top. With the section at
                // 500 and the card at 40, the view scrolls to 540 before the expand button is
                // clicked.
                val scrollY = (header.card as CardView).top + top
                fragment.getBinding().scrollView.scrollTo(0, scrollY)
                fragment.headerBinding!!.btnExpand.performClick()
                return
            }
            11 -> {
                val fragment = target as PlansPurchaseFragment
                val binding = fragment.getBinding()
                // The offset adds 40 to the section top, so a section at 600 gives 640.
                val scrollY = fragment.getBinding().plansSection.top + 40
                binding.scrollView.v(scrollY)
                return
            }
            12 -> {
                val binding = target as ItemCardBinding
                // A 120-pixel header gives 120 + 200 = 320.
                val scrollY = binding.header.height + 200
                binding.scrollContainer.v(scrollY)
                return
            }
            else -> {
                Bank.C(target as Bank)
                return
            }
        }
    }
}
