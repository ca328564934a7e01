/*
 * Adapts one stored object to several callback interfaces: each override casts source to the
 * single type that callback expects and forwards the call to it. A g built around one object is
 * therefore only usable through the matching interface, and any other call throws
 * ClassCastException. No state is kept beyond source; the activity overrides read and write fields
 * on that activity, such as the click timestamp and shared preferences.
 */
package androidx.credentials.playservices

import android.content.Intent
import android.content.res.ColorStateList
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import com.valmerix.ColorRes
import com.valmerix.DrawableRes
import com.valmerix.activity.AskValmerixAi
import com.valmerix.activity.PracticeReviseActivity
import com.valmerix.callback.ItemClickListener
import com.valmerix.signin_signup.ui.ForgotPasswordActivity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.crashlytics.internal.common.Utils
import com.google.firebase.sessions.EventGDTLogger
import com.google.firebase.sessions.SessionEvent
import com.hbb20.CountryCodePicker
import org.jsoup.helper.Consumer
import org.jsoup.nodes.Node
import org.jsoup.select.NodeVisitor

class g(
    val source: Any,
) : OnFailureListener, ItemClickListener, CountryCodePicker.k,
    com.google.android.datatransport.runtime.synchronization.a.a_2<Any?>, Continuation<Any?, Any?>,
    com.google.android.datatransport.g<Any?, Any?>,
    NodeVisitor {
    override fun execute(): Any? =
        with(source as com.google.android.datatransport.runtime.scheduling.jobscheduling.l) {
            // Each entry from b.L() goes to c.a with the argument 1; the method returns null
            // whatever the loop does.
            for (entry in b.L()) {
                c.a(entry, 1)
            }
            null
        }

    override fun then(task: Task<Any?>): Any? = Utils.c(source as TaskCompletionSource<*>, task)

    override fun apply(t: Any?): Any? = EventGDTLogger.a(source as EventGDTLogger, t as SessionEvent)

    override fun head(
        node: Node,
        depth: Int,
    ) = (source as Consumer<Node>).accept(node)

    override fun onFailure(e: Exception) {
        var errorType = "GET_NO_CREDENTIALS"
        // Status codes listed in controllers.a.b_4 are reported as GET_INTERRUPTED, and every
        // other failure stays GET_NO_CREDENTIALS. The activity's a_4 must be non-null, or the !!
        // throws before anything is reported.
        if (e is ApiException && androidx.credentials.playservices.controllers.a.b_4.contains(e.statusCode)) {
            errorType = "GET_INTERRUPTED"
        }
        (source as HiddenActivity).a(
            source.a_4!!,
            errorType,
            "During get sign-in intent, failure response from one tap: " + e.message,
        )
    }

    override fun tail(
        node: Node,
        depth: Int,
    ) = super.tail(node, depth)

    override fun f(isValid: Boolean) {
        with(source as ForgotPasswordActivity) {
            val colorStateList = ColorStateList.valueOf(activity.resources.getColor(ColorRes.grey_daker_opacity8))

            if (isValid) {
                binding.btnSubmit.setBackgroundResource(DrawableRes.button_rounded_corner_blue_5dp)
            } else {
                binding.btnSubmit.setBackgroundResource(DrawableRes.btn_common_rounded_corner_grey_4)
            }
            // A non-empty email forces the blue background even when isValid is false. The grey
            // style therefore shows only when isValid is false and email is empty.
            if (!TextUtils.isEmpty(email)) {
                binding.btnSubmit.setBackgroundResource(DrawableRes.button_rounded_corner_blue_5dp)
            }
        }
    }

    override fun onItemClick(
        position: Int,
        view: View?,
    ) {
        with(source as AskValmerixAi) {
            val elapsedRealtime = SystemClock.elapsedRealtime()
            // The 1000 ms debounce compares against the previous click even if that click was
            // ignored, because lastClickTime is updated every time. For example, with clicks at 0,
            // 800 and 1700 ms, only the first click navigates.
            if (elapsedRealtime - lastClickTime > 1000) {
                // The three fields are written with separate edits, each applied asynchronously.
                // courseList and its entry at position must be non-null.
                sharedPref2!!
                    .edit()
                    .putString("practiceReviseCourseId", courseList!![position]!!.getCourseId())
                    .apply()
                sharedPref2!!
                    .edit()
                    .putString("practiceReviseCourseName", courseList!![position]!!.getTitle())
                    .apply()
                sharedPref2!!
                    .edit()
                    .putString("practiceReviseCourseImage", courseList!![position]!!.getImage())
                    .apply()
                // The course image is stored in sharedPref2 but is not put in the intent.
                val intent = Intent(this@with, PracticeReviseActivity::class.java)
                intent.putExtra("courseId", courseList!![position]!!.getCourseId())
                intent.putExtra("courseName", courseList!![position]!!.getTitle())
                startActivity(intent)
            }
            lastClickTime = elapsedRealtime
        }
    }
}
