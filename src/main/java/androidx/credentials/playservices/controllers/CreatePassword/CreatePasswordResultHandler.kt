/*
 * Dispatches a one-argument callback by kind. Kinds 0 and 1 pass a credential exception to the
 * target controller's executor. Kind 2 applies a course list response to a timeline fragment's
 * progress bar, empty-state text and adapter. Any other kind wraps a Throwable through a
 * reflective constructor. The kind fixed at construction decides how both target and argument are
 * cast. Only the last case can return something other than Unit.
 */
package androidx.credentials.playservices.controllers.CreatePassword

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.playservices.controllers.GetSignInIntent.CredentialProviderGetSignInIntentController
import com.valmerix.adapter.TimelineAdapter
import com.valmerix.databinding.QuizFragmentBinding
import com.valmerix.datamodels.CourseItem
import com.valmerix.datamodels.CourseListResponse
import com.valmerix.fragment.CourseTimelineFragment
import java.lang.reflect.Constructor
import kotlin.jvm.internal.Lambda

/**
 * Single-argument callback whose action is chosen by kind. target is cast to the type each case
 * expects, so pairing kind with the wrong receiver fails with ClassCastException when invoked.
 */
class CreatePasswordResultHandler(@JvmField val target: Any?, @JvmField val kind: Int) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * Returns Unit for kinds 0, 1 and 2; for any other kind it returns the newly built Throwable,
     * or null if construction fails.
     */
    override fun invoke(argument: Any?): Any? {
        when (kind) {
            0 -> {
                val e = argument as CreateCredentialException
                val controller = target as CredentialProviderCreatePasswordController
                // The exception is not reported inline: it is wrapped with the controller in a
                // task tagged 1 and queued on the controller's executor, so it runs on that
                // executor's thread.
                controller.executor.execute(androidx.credentials.playservices.a(1, controller, e))
                return Unit
            }
            1 -> {
                val e = argument as GetCredentialException
                val credentialProviderGetSignInIntentController = target as CredentialProviderGetSignInIntentController
                // Same pattern as kind 0, but the executor comes from j() and the task is tagged
                // 2.
                credentialProviderGetSignInIntentController.j().execute(androidx.credentials.playservices.a(2, credentialProviderGetSignInIntentController, e))
                return Unit
            }
            2 -> {
                val result = argument as CourseListResponse
                val courseTimelineFragment = target as CourseTimelineFragment
                // binding and timelineAdapter are asserted non-null, so this must run while the
                // fragment's view exists.
                val quizFragmentBinding: QuizFragmentBinding = courseTimelineFragment.binding!!
                (quizFragmentBinding.progressBar as ProgressBar).setVisibility(View.GONE)
                result.getList().size
                val arrayList: ArrayList<CourseItem> = courseTimelineFragment.courseItems
                // This branch needs both the fragment's courseItems and the response list to be
                // non-empty. For example, with 3 stored items and an empty response, control goes
                // to the else branch, where the count is set to 3 and the text is hidden.
                if (arrayList.size != 0 && result.getList().size != 0) {
                    // addAll does not deduplicate, so each call with both lists non-empty appends
                    // courseItems to timelineItems again.
                    courseTimelineFragment.timelineItems.addAll(arrayList)
                    val timelineAdapter: TimelineAdapter = courseTimelineFragment.timelineAdapter!!
                    timelineAdapter.courseItemCount = arrayList.size
                    val quizFragmentBinding2: QuizFragmentBinding = courseTimelineFragment.binding!!
                    (quizFragmentBinding2.noCoursesText as TextView).setVisibility(View.VISIBLE)
                } else {
                    val timelineAdapter: TimelineAdapter = courseTimelineFragment.timelineAdapter!!
                    // The count still comes from courseItems, not from the response, so it can be
                    // non-zero here when only the response list is empty.
                    timelineAdapter.courseItemCount = arrayList.size
                    val quizFragmentBinding2: QuizFragmentBinding = courseTimelineFragment.binding!!
                    (quizFragmentBinding2.noCoursesText as TextView).setVisibility(View.GONE)
                }
                // The adapter refresh and refreshTimeline run after either branch, once the count
                // and text visibility are set.
                courseTimelineFragment.timelineAdapter!!.notifyDataSetChanged()
                courseTimelineFragment.refreshTimeline()
                return Unit
            }
            else -> {
                // A non-Throwable argument fails this cast outside runCatching, so it throws
                // ClassCastException instead of returning null.
                val th = argument as Throwable
                // Rebuilds the exception through the captured constructor; null if that fails.
                return runCatching {
                    val constructor = target as Constructor<*>
                    constructor.newInstance(th) as Throwable
                }.getOrNull()
            }
        }
    }
}
