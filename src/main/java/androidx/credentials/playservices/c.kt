/*
 * Runs one of nine fixed actions on target when run() is called, with type choosing the action, so
 * an instance can be queued as a plain Runnable. Each branch casts target to the one type it
 * needs, so every type value must be paired with a matching target or run() throws
 * ClassCastException. Types 0 and 1 report errors to callbacks, type 2 moves work onto a
 * background thread through d, and the rest make small screen changes.
 */
package androidx.credentials.playservices

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.credentials.exceptions.CreateCredentialUnknownException
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException
import androidx.credentials.playservices.controllers.CreatePassword.CredentialProviderCreatePasswordController

import com.valmerix.activity.SubscriptionCouponListener
import com.valmerix.activity.SubscriptionPaymentActivity_Depricated
import com.valmerix.adapterk.FlashCardAdapter
import com.valmerix.contentLearn.DocViewerActivity
import com.valmerix.databinding.ActivityFlashCardNewBinding
import com.valmerix.fragment.CategoryFragment
import com.valmerix.ui.FlashCardActivityNew

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class c(
    @JvmField val target: Any,
    @JvmField val type: Int
) : Runnable {

    override fun run() {
        // Values 0 to 7 pick a branch; any other value, negative ones included, falls to the last
        // branch.
        when (type) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val callback = target as androidx.credentials.m<*, Exception>
                val e = GetCredentialProviderConfigurationException(
                    "this feature requires the minimum API level to be 23"
                )
                callback.a(e)
            }

            1 -> {
                val controller = target as CredentialProviderCreatePasswordController
                // A null callback field throws UninitializedPropertyAccessException, the same
                // error a lateinit read gives.
                val callback = controller.e ?: throw UninitializedPropertyAccessException("lateinit property callback has not been initialized")
                val e = CreateCredentialUnknownException(
                    "Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."
                )
                callback.a(e)
            }

            2 -> {
                val context = target as Context
                // With no core threads, one worker at most and an unbounded queue, the task is
                // queued and a single worker is started for it, so d runs off the caller's thread
                // and the worker ends once the queue is empty.
                val executor = ThreadPoolExecutor(
                    0,
                    1,
                    0L,
                    TimeUnit.MILLISECONDS,
                    LinkedBlockingQueue<Runnable>()
                )
                // Branch 1 of d hands this context to androidx.profileinstaller.g.b.
                val dependencyRunnable = d(context, 1)
                executor.execute(dependencyRunnable)
            }

            3 -> {
                val activity = target as SubscriptionPaymentActivity_Depricated
                Toast.makeText(activity, "StudyHub Money applied!", Toast.LENGTH_LONG).show()
            }

            4 -> {
                val listener = target as SubscriptionCouponListener
                val paymentActivity = listener.paymentActivity
                val pendingText = paymentActivity.pendingText
                // TextUtils.isEmpty is true for both null and an empty string, so the handler only
                // gets text with at least one character.
                if (!TextUtils.isEmpty(pendingText)) {
                    paymentActivity.handlePendingText(pendingText)
                }
            }

            5 -> {
                val adapter = target as FlashCardAdapter
                adapter.darkTheme = true
            }

            6 -> {
                val activity = target as DocViewerActivity
                val binding = activity.binding
                // The binding must be set before this runs; a null binding makes the !! throw
                // NullPointerException.
                val scrollView: View = binding?.scrollView!!
                // An offset of 200 scrolls to y 3200, with x at 0.
                scrollView.scrollTo(0, activity.scrollOffset + 3000)
            }

            7 -> {
                val fragment = target as CategoryFragment
                fragment.showProgressMessage("Setting up your courses...")
            }

            else -> {
                // Any type outside 0 to 7 lands here, so target must be a FlashCardActivityNew
                // whose binding is an ActivityFlashCardNewBinding.
                val activity = target as FlashCardActivityNew
                val binding = activity.getViewBinding()
                (binding as ActivityFlashCardNewBinding).contentLayout.setVisibility(View.VISIBLE)
            }
        }
    }
}
