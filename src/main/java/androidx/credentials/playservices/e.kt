/*
 * Adapts one target object to five callback interfaces: a task failure, a list item click, a
 * nested-scroll change, a web dialog result and a jsoup node visit. Each callback casts target to
 * the type it needs, so an instance must be registered only where that cast holds. Only
 * onItemClick reads type, choosing among three course-click handlers; the other callbacks ignore
 * it. Failures go to the HiddenActivity's result receiver, scroll changes to analytics and the
 * plans screen's layout, clicks to new screens or a locked-course dialog, and visited nodes to a
 * StringBuilder.
 */
package androidx.credentials.playservices

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.os.ResultReceiver
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.compose.foundation.layout.K
import androidx.core.widget.NestedScrollView

import com.valmerix.R
import com.valmerix.activity.AllDocsCourseClickListener
import com.valmerix.activity.HeaderSingleViewActivity
import com.valmerix.callback.ItemClickCallback
import com.valmerix.datamodels.Course
import com.valmerix.fragment.LockedCourseClickListener
import com.valmerix.fragment.LockedCourseDialogCancelListener
import com.valmerix.fragment.TeacherProfileFragment
import com.valmerix.fragment.UnAttemptedTestCourseClickListener
import com.valmerix.model.AllCourse
import com.valmerix.payment.ui.PlansPurchaseClickListener
import com.valmerix.payment.ui.PlansPurchaseFragment
import com.valmerix.util.CommonUtil
import com.valmerix.util.CourseNavigator
import com.facebook.FacebookException
import com.facebook.internal.WebDialog
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.analytics.FirebaseAnalytics

import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.select.NodeVisitor

class e(@JvmField val target: Any, @JvmField val type: Int) : OnFailureListener,
    ItemClickCallback, NestedScrollView.d, WebDialog.b, NodeVisitor {
    /**
     * Maps the failure to an error code and reports it through the HiddenActivity. Only an
     * ApiException whose status code is in controllers.a.b_4 gives CREATE_INTERRUPTED; every other
     * ApiException and every other exception gives CREATE_UNKNOWN.
     */
    override fun onFailure(exception: Exception) {
        val errorType: String
        if (exception is ApiException) {
            if (androidx.credentials.playservices.controllers.a.b_4.contains(exception.statusCode)) {
                errorType = "CREATE_INTERRUPTED"
            } else {
                errorType = "CREATE_UNKNOWN"
            }
        } else {
            errorType = "CREATE_UNKNOWN"
        }
        val activity = target as HiddenActivity
        // The activity's a_4 receiver must already be set; a null one makes !! throw before
        // anything is reported.
        val resultReceiver: ResultReceiver = activity.a_4!!
        // A null exception message is appended as the text "null".
        activity.a(resultReceiver, errorType, "During save password, found password failure response from one tap " + exception.message)
    }

    /**
     * Forwards the dialog's values and error unchanged to the target's g method.
     */
    override fun a(values: Bundle?, error: FacebookException?) {
        (target as com.facebook.internal.k).g(values, error)
    }

    override fun d(nsv: NestedScrollView, scrollY: Int, oldScrollY: Int) {
        val fragment = target as PlansPurchaseFragment
        // Scroll position as a percentage of the scroll range (the child's height less the view's).
        // For example, scrollY 600 over a range of 2000 gives 30, which is in the 25 band, and the
        // bottom gives exactly 100. The bands do not overlap, so a jump from 10 to 60 logs only the
        // 50 event. A zero range gives an infinite or NaN value that matches no band.
        val percent = scrollY.toDouble() / (nsv.getChildAt(0).height - nsv.height) * 100
        val firebaseAnalytics = fragment.firebaseAnalytics
        // The else-if chain logs at most one percent event per scroll callback, and each flag
        // keeps its event from repeating while the flag stays set.
        if (percent >= 25.0 && percent < 50.0 && !fragment.scrolled25Logged) {
            firebaseAnalytics!!.logEvent("Subscription_Screen_25_Scroll", null)
            fragment.scrolled25Logged = true
        } else if (percent >= 50.0 && percent < 100.0 && !fragment.scrolled50Logged) {
            firebaseAnalytics!!.logEvent("Subscription_Screen_50_Scroll", null)
            fragment.scrolled50Logged = true
        } else if (percent == 100.0 && !fragment.scrolled100Logged) {
            firebaseAnalytics!!.logEvent("Subscription_Screen_100_Scroll", null)
            fragment.scrolled100Logged = true
        }
        val scrollBounds = Rect()
        fragment.requireBinding().scrollView.getHitRect(scrollBounds)
        // getLocalVisibleRect writes the visible part of the view into scrollBounds and returns
        // whether any of it is on screen. The floating layout is only ever shown here, never
        // hidden.
        if (fragment.requireBinding().triggerView.getLocalVisibleRect(scrollBounds)) {
            fragment.requireBinding().floatingLayout.setVisibility(View.VISIBLE)
        }
        // Runs on every scroll change, replacing the button's listener each time with a new
        // PlansPurchaseClickListener of kind 1.
        fragment.requireBinding().floatingButton.setOnClickListener(PlansPurchaseClickListener(fragment, 1))
        fragment.requireBinding().scrollView.getHitRect(scrollBounds)
        val contentLayout = fragment.requireBinding().contentLayout
        if (contentLayout.packageFeatureBlock.getLocalVisibleRect(scrollBounds) && !fragment.packageFeatureBlockLogged) {
            // This event is skipped when analytics is null, yet the flag below is still set, so it
            // is not logged on a later scroll.
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent("subscription_packagefeature_block", null)
            }
            fragment.packageFeatureBlockLogged = true
        }
        if (contentLayout.coursesForYouBlock.getLocalVisibleRect(scrollBounds) && !fragment.coursesForYouLogged) {
            firebaseAnalytics!!.logEvent("Sub_courses_for_you", null)
            fragment.coursesForYouLogged = true
        }
    }

    override fun onItemClick(position: Int, v: View?) {
        // Type 1 expects an AllDocsCourseClickListener, type 2 a TeacherProfileFragment, and any
        // other value an UnAttemptedTestCourseClickListener.
        when (type) {
            1 -> {
                val listener = target as AllDocsCourseClickListener
                // Positions outside 0 until the course count are ignored, so a click on a row past
                // the end of the list does nothing.
                if (position > -1) {
                    val owner = listener.owner
                    if (position < owner.courses.size) {
                        val course = owner.courses[position] as Course
                        val bundle = Bundle()
                        bundle.putString("Clicked_Index", position.toString())
                        owner.firebaseAnalytics.logEvent("LearnScr_headerDocVid_course", bundle)
                        owner.courseId = course.getCourseId()
                        // Reset before the lookup, so a previous course's subscription state never
                        // carries over.
                        owner.isActiveSubscription = false
                        try {
                            // Searches cached subscriptions only when user data exists and the
                            // user is logged in. Ids are compared as text, ignoring case, so a
                            // subscription course id 42 matches courseId "42"; the loop stops at
                            // the first match.
                            if (owner.userCacheManager.getUserData() != null && owner.userCacheManager.isLoggedIn()) {
                                owner.subscriptions = owner.userCacheManager.getUserData().getSubscriptions()
                                var i = 0
                                while (i < owner.subscriptions.size) {
                                    if (("" + owner.subscriptions[i].getCourseId()).equals(owner.courseId, ignoreCase = true)) {
                                        owner.isActiveSubscription = true
                                        break
                                    } else {
                                        i++
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // Any failure during the lookup is swallowed, and the course is then
                            // treated as unsubscribed.
                            e.message
                        }
                        owner.categoryId = course.getCategoryId()
                        owner.categoryName = course.getCategoryName()
                        // Free courses and subscribed ones open directly; a paid course with no
                        // matching subscription shows the locked dialog with its bundle id
                        // instead.
                        if (!course.isPaid() || owner.isActiveSubscription) {
                            (owner.binding.lockIcon as ImageView).visibility = View.GONE
                            owner.openState = "0"
                            // The extras give HeaderSingleViewActivity the course, the DOCVIDEO
                            // view type and the owner's category details.
                            val intent = Intent(owner.requireContext(), HeaderSingleViewActivity::class.java)
                            intent.putExtra("courseID", course.getCourseId())
                            intent.putExtra("Title", course.getTitle())
                            intent.putExtra("TYPE", "DOCVIDEO")
                            intent.putExtra("SubTitle", "All Docs & Videos")
                            intent.putExtra("isActiveSubscriptionOfCourseID", owner.isActiveSubscription)
                            intent.putExtra("CAT_NAME", owner.categoryName)
                            intent.putExtra("CAT_ID", owner.categoryId)
                            intent.putExtra("CAT_IMAGE", owner.categoryImage)
                            owner.startActivity(intent)
                        } else {
                            owner.showLockedCourseDialog(course.getBundleId(), owner.courseId)
                        }
                    }
                }
            }

            2 -> {
                val fragment = target as TeacherProfileFragment
                // Skipped when the fragment is not attached. Position is not range-checked here,
                // so it must be a valid index into fragment.courses.
                if (fragment.isAdded) {
                    FirebaseAnalytics.getInstance(fragment.requireActivity()).logEvent("TeacherProfile_Courses", null)
                    CourseNavigator.openCourse(fragment.activity, (fragment.courses[position] as AllCourse).getId().toString())
                }
            }

            else -> {
                val listener = target as UnAttemptedTestCourseClickListener
                if (-1 < position) {
                    val fragment = listener.fragment
                    if (position < fragment.courses.size) {
                        fragment.firebaseAnalytics.logEvent("LearnScr_headerPractice_courseApi_click", null)
                        val courseId = fragment.courses[position].getCourseId()
                        val isSubscribed = CommonUtil.isCourseSubscribed(fragment.userCacheManager, courseId)
                        // A course opens only when it is free or CommonUtil reports a subscription
                        // for it; otherwise the locked dialog is built.
                        if (fragment.courses[position].isPaid() && !isSubscribed) {
                            val bundleId = fragment.courses[position].getBundleId()
                            fragment.firebaseAnalytics.logEvent("Test_hdr_halfScr_popup_locked_view", null)
                            val dialogView = LayoutInflater.from(fragment.hostActivity).inflate(R.layout.dialog_locked_course, null, false)
                            val linearLayout = dialogView as LinearLayout
                            // viewId tracks the lookup in progress, so when a view is missing it
                            // still holds that view's id and the exception below names it:
                            // tvDialogText if the text view is absent, tvStartInfinity if only the
                            // button is.
                            var viewId = R.id.tvDialogText
                            val textView = K.z(viewId, dialogView) as TextView?
                            if (textView != null) {
                                viewId = R.id.tvStartInfinity
                                val startInfinity = K.z(viewId, dialogView) as TextView?
                                if (startInfinity != null) {
                                    startInfinity.setOnClickListener(LockedCourseClickListener(fragment, courseId, bundleId))
                                    // Three parts are joined by spaces, with the saved catName in
                                    // the middle; an unset catName leaves two spaces side by side.
                                    textView.text = fragment.getString(R.string.access_all_content) + " " + fragment.preferences.getString("catName", "") + " " + fragment.getString(R.string.infinity_package)
                                    // Any earlier dialog is dismissed unless the host is
                                    // finishing, and the field is then overwritten with the new
                                    // one.
                                    if (fragment.lockedDialog != null && !fragment.hostActivity.isFinishing()) {
                                        fragment.lockedDialog?.dismiss()
                                    }
                                    fragment.lockedDialog = AlertDialog.Builder(fragment.hostActivity).setView(linearLayout).setInverseBackgroundForced(false).create()
                                    val window = fragment.lockedDialog?.getWindow()
                                    // Gives the window a transparent background inset 20 pixels on
                                    // each side, with no dimming behind the dialog.
                                    if (window != null) {
                                        val colorDrawable = ColorDrawable(Color.TRANSPARENT)
                                        fragment.lockedDialog?.getWindow()?.getAttributes()?.dimAmount = 0.0f
                                        fragment.lockedDialog?.getWindow()?.setBackgroundDrawable(InsetDrawable(colorDrawable, 20))
                                    }
                                    fragment.lockedDialog?.setOnCancelListener(LockedCourseDialogCancelListener(fragment))
                                    // The dialog is shown only while the host is neither finishing
                                    // nor destroyed; touching outside it does not cancel it.
                                    if (!fragment.hostActivity.isFinishing() && !fragment.hostActivity.isDestroyed()) {
                                        fragment.lockedDialog?.setCanceledOnTouchOutside(false)
                                        fragment.lockedDialog?.show()
                                    }
                                    // Returning here skips the exception below, which is reached
                                    // only when a required view was not found.
                                    return
                                }
                            }
                            val resourceName = dialogView.resources.getResourceName(viewId)
                            throw NullPointerException("Missing required view with ID: " + resourceName)
                        } else {
                            // The extras match the docs branch but with TYPE set to TEST; the
                            // subscription extra is the fragment's isActiveSubscription field.
                            val intent = Intent(fragment.requireContext(), HeaderSingleViewActivity::class.java)
                            intent.putExtra("courseID", fragment.courses[position].getCourseId())
                            intent.putExtra("Title", fragment.courses[position].getTitle())
                            intent.putExtra("TYPE", "TEST")
                            intent.putExtra("SubTitle", "All Tests")
                            intent.putExtra("isActiveSubscriptionOfCourseID", fragment.isActiveSubscription)
                            intent.putExtra("CAT_NAME", fragment.categoryName)
                            intent.putExtra("CAT_ID", fragment.categoryId)
                            intent.putExtra("CAT_IMAGE", fragment.categoryImage)
                            fragment.startActivity(intent)
                        }
                    }
                }
            }
        }
    }

    override fun head(node: Node, depth: Int) {
        // On entering a node, passes it and the target StringBuilder to Element.p; target must be
        // a StringBuilder.
        Element.p(node, target as StringBuilder)
    }

    override fun tail(node: Node, depth: Int) {
        // On leaving a node, hands this visitor, the node and its depth to org.jsoup.select.b.a.
        org.jsoup.select.b.a(this, node, depth)
    }
}
