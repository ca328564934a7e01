/*
 * Runs one of eight actions picked by kind. These are delivering errors for credential create and
 * get requests, posting a delayed task on the main looper, handling transaction status for a test
 * host and for a purchase fragment, logging an app event inside a guarded block, and making a
 * messaging call and an analytics manager call. Each case casts target and argument without
 * checks, so kind must match their runtime types.
 */
package androidx.credentials.playservices.controllers.CreatePublicKeyCredential

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.domerrors.EncodingError
import androidx.credentials.exceptions.publickeycredential.CreatePublicKeyCredentialDomException
import androidx.profileinstaller.ProfileInstallerInitializer
import com.valmerix.activity.UnAttemptedTestActivity
import com.valmerix.activity.UnAttemptedTestHostActivity
import com.valmerix.datamodels.TransactionStatus
import com.valmerix.payment.ui.PlansPurchaseFragment
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.FirebaseMessaging
import java.util.Random
import org.json.JSONException

/**
 * Runnable whose action is chosen by kind. target and argument must match the types each case
 * casts them to.
 */
class CreatePublicKeyCredentialRunner(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val argument: Any?) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val controller = target as CredentialProviderCreatePublicKeyCredentialController
                val callback = controller.callback
                val message = (argument as JSONException).message
                // A null or empty message is replaced by "Unknown error", so the DOM exception
                // always carries a non-empty message. For example, JSONException("") yields
                // "Unknown error".
                callback.onError(
                    if (message != null && message.length > 0)
                        CreatePublicKeyCredentialDomException(EncodingError(), message)
                    else
                        CreatePublicKeyCredentialDomException(EncodingError(), "Unknown error")
                )
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val callback = target as CredentialManagerCallback<*, GetCredentialException>
                callback.onError(argument as GetCredentialException)
            }
            2 -> {
                // From API 28 the handler comes from ProfileInstallerInitializer.b.a on the main
                // looper; older versions build a plain Handler on the same looper.
                val handler = if (Build.VERSION.SDK_INT >= 28)
                    ProfileInstallerInitializer.b.a(Looper.getMainLooper())
                else
                    Handler(Looper.getMainLooper())
                // Adds a random delay of up to one second on top of the fixed five seconds.
                val nextInt = Random().nextInt(1000)
                // nextInt(1000) yields 0 to 999, so the post fires after 5000 to 5999 ms; for
                // example, 372 gives 5372 ms. Only argument is used here, and target is ignored.
                handler.postDelayed(androidx.credentials.playservices.c(argument as Context, 2), (nextInt + 5000).toLong())
            }
            3 -> {
                val host = target as UnAttemptedTestHostActivity
                val transactionStatus = argument as TransactionStatus
                val success = transactionStatus.isSuccess()
                val pending = transactionStatus.isPending()
                // Only the two boolean flags reach the activity handler; the TransactionStatus
                // object itself is not passed on.
                UnAttemptedTestActivity.handleTransactionStatus(host.activity, success, pending)
            }
            4 -> {
                val fragment = target as PlansPurchaseFragment
                val transactionStatus = argument as TransactionStatus
                // The status is dropped if the fragment is not added when this runs, so a result
                // that arrives after the fragment is removed has no effect.
                if (fragment.isAdded()) {
                    fragment.handleTransactionStatus(transactionStatus.isSuccess(), transactionStatus.isPending())
                }
            }
            5 -> {
                val eventName = target as String
                val parameters = argument as Bundle
                // Logging is skipped when this check returns true. Any Throwable raised while
                // logging is handed to crashshield.a.a instead of escaping run().
                if (!com.facebook.internal.instrument.crashshield.a.b(com.facebook.appevents.codeless.a::class.java)) {
                    try {
                        val context = com.facebook.m.a()
                        com.facebook.appevents.i(context, null).e(eventName, parameters)
                    } catch (th: Throwable) {
                        com.facebook.internal.instrument.crashshield.a.a(th, com.facebook.appevents.codeless.a::class.java)
                    }
                }
            }
            6 -> {
                FirebaseMessaging.a(target as FirebaseMessaging, argument as TaskCompletionSource<*>)
            }
            else -> {
                val manager = target as com.payu.payuanalytics.analytics.manager.b
                val msg = argument as String
                manager.e(msg)
                manager.d()
            }
        }
    }
}
