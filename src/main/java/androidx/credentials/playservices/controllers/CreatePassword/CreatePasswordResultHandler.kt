package androidx.credentials.playservices.controllers.CreatePassword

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
 * Single-argument callback whose action is chosen by h. i is cast to the type each case expects,
 * so pairing h with the wrong receiver fails with ClassCastException when invoked.
 */
class b(@JvmField val i: Any?, @JvmField val h: Int) : Lambda<Any?>(1), (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        when (h) {
            0 -> {
                val e = p1 as CreateCredentialException
                val controller = i as CredentialProviderCreatePasswordController
                // The error is handed to the controller's executor rather than reported on the
                // calling thread.
                controller.executor.execute(androidx.credentials.playservices.a(1, controller, e))
                return Unit
            }
            1 -> {
                val e2 = p1 as GetCredentialException
                val credentialProviderGetSignInIntentController = i as CredentialProviderGetSignInIntentController
                // Reported through the executor returned by j(), not on the calling thread.
                credentialProviderGetSignInIntentController.j().execute(androidx.credentials.playservices.a(2, credentialProviderGetSignInIntentController, e2))
                return Unit
            }
            2 -> {
                val result = p1 as CourseListResponse
                val courseTimelineFragment = i as CourseTimelineFragment
                // binding and timelineAdapter are asserted non-null, so this must run while the
                // fragment's view exists; 8 is View.GONE.
                val quizFragmentBinding: QuizFragmentBinding = courseTimelineFragment.binding!!
                (quizFragmentBinding.progressBar as ProgressBar).setVisibility(8)
                result.getList().size
                val arrayList: ArrayList<CourseItem> = courseTimelineFragment.courseItems
                // Stored items are appended to timelineItems only when both they and the response
                // list are non-empty. The adapter count is set to the stored size on either
                // branch.
                if (arrayList.size != 0 && result.getList().size != 0) {
                    courseTimelineFragment.timelineItems.addAll(arrayList)
                    val timelineAdapter: TimelineAdapter = courseTimelineFragment.timelineAdapter!!
                    timelineAdapter.courseItemCount = arrayList.size
                    val quizFragmentBinding2: QuizFragmentBinding = courseTimelineFragment.binding!!
                    (quizFragmentBinding2.noCoursesText as TextView).setVisibility(0)
                } else {
                    val timelineAdapter: TimelineAdapter = courseTimelineFragment.timelineAdapter!!
                    timelineAdapter.courseItemCount = arrayList.size
                    val quizFragmentBinding2: QuizFragmentBinding = courseTimelineFragment.binding!!
                    (quizFragmentBinding2.noCoursesText as TextView).setVisibility(8)
                }
                // The adapter is refreshed only after the count and visibility are settled, and
                // before refreshTimeline runs.
                courseTimelineFragment.timelineAdapter!!.notifyDataSetChanged()
                courseTimelineFragment.refreshTimeline()
                return Unit
            }
            else -> {
                val th = p1 as Throwable
                // Rebuilds the exception through the captured constructor; null if that fails.
                return runCatching {
                    val constructor = i as Constructor<*>
                    constructor.newInstance(th) as Throwable
                }.getOrNull()
            }
        }
    }
}
