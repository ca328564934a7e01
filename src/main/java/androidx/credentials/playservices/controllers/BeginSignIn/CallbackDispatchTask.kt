/*
 * A Runnable that carries out one of several unrelated deferred actions, picked by the integer
 * kind given at construction. target and argument are untyped and are only cast inside run, to
 * whatever that kind expects. The actions include passing an error to a credential callback,
 * caching analytics counts as JSON in preferences, showing a dialog, and handing off to
 * FirebaseMessaging. If kind does not match the real types of target and argument, the failure is
 * a ClassCastException when run executes, not when the task is built.
 */
package androidx.credentials.playservices.controllers.BeginSignIn

import android.app.Dialog

import androidx.credentials.CredentialManagerCallback
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.playservices.controllers.GetSignInIntent.CredentialProviderGetSignInIntentController
import androidx.fragment.app.Fragment

import com.valmerix.activity.AnalyticsCountsCallback
import com.valmerix.datamodels.UserAnalyticsCounts
import com.valmerix.payment.ui.PlansPurchaseFragment
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson

import kotlin.jvm.internal.Ref

class CallbackDispatchTask(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?
) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            0 -> {
                // Kind 0 expects the error wrapped in a Ref.ObjectRef, so the captured value is
                // read from element at run time, not when the task was created.
                val callback = (target as CredentialProviderBeginSignInController).callback as CredentialManagerCallback<Any?, Any>
                callback.onError((argument as Ref.ObjectRef<*>).element as Any)
            }
            1 -> (target as CredentialManagerCallback<Any?, Any>).onError(argument as Any)
            2 -> (target as CredentialProviderGetSignInIntentController).callback.onError(argument as GetCredentialException)
            3 -> {
                val counts = argument as UserAnalyticsCounts
                val callback = target as AnalyticsCountsCallback
                try {
                    // Failures while serializing or writing are only printed, so a bad cache write
                    // does not stop the thread that runs this task.
                    callback.activity.preferences.edit().putString("GetUserAnalyticsCounts", Gson().toJson(counts)).apply()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            4 -> {
                val fragment: Fragment = target as PlansPurchaseFragment
                val couponAppliedDialog = argument as Dialog
                try {
                    // The dialog is skipped when the fragment is detached or its activity is
                    // finishing or destroyed; requireActivity can still throw, and the catch
                    // absorbs that.
                    if (fragment.isAdded && !fragment.requireActivity().isFinishing && !fragment.requireActivity().isDestroyed) {
                        couponAppliedDialog.show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else -> FirebaseMessaging.c(target as FirebaseMessaging, argument as TaskCompletionSource<*>)
        }
    }
}
