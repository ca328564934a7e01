/*
 * Runs one deferred action chosen by kind: 0 stamps or clears view tags for a transition, 1 and 2
 * pass results to credential sign-in controllers, 3 completes a fragment transition, 4 pushes a
 * tracker value to constraint listeners, 5 loads a page into a web view, and any other kind calls
 * a callback.
 */
package androidx.constraintlayout.motion.widget

import android.util.Log
import android.view.View
import android.webkit.WebView

import androidx.credentials.K
import androidx.credentials.playservices.controllers.BeginSignIn.CredentialProviderBeginSignInController
import androidx.credentials.playservices.controllers.GetSignInIntent.CredentialProviderGetSignInIntentController
import androidx.fragment.app.W

import com.valmerix.activity.FiloActivityWebView

import kotlin.jvm.internal.z

/**
 * kind picks the action, and first and second are cast to what that action needs, so a wrong
 * pairing throws ClassCastException when run.
 */
class u(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            0 -> {
                val transition = first as w
                val tagKey = transition.p
                val views = second as Array<View>
                // A p of -1 means no stamp key, so views are stamped only when one is set;
                // nanoTime is read once per view, so views in the same pass can get different
                // values.
                if (tagKey != -1) {
                    for (view in views) {
                        view.setTag(transition.p, java.lang.Long.valueOf(System.nanoTime()))
                    }
                }
                // This clearing runs after the stamping, so if p and q are the same key, every
                // view ends with a null tag.
                if (transition.q != -1) {
                    for (view in views) {
                        view.setTag(transition.q, null)
                    }
                }
            }

            1 -> {
                (first as CredentialProviderBeginSignInController).h()
                    .onResult(second as K)
            }

            2 -> {
                ((first as CredentialProviderGetSignInIntentController).i() as androidx.credentials.m).a((second as z).a)
            }

            3 -> {
                val transitionInfo: androidx.fragment.app.g.b = first as androidx.fragment.app.g.c
                val operation = second as W.b
                transitionInfo.a()
                // Only the log line depends on the FragmentManager tag being loggable at VERBOSE;
                // transitionInfo.a() has already run either way.
                if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                    Log.v("FragmentManager", "Transition for operation " + operation + " has completed")
                }
            }

            4 -> {
                val listeners = first as List<androidx.work.impl.constraints.a<Any?>>
                val tracker = second as androidx.work.impl.constraints.trackers.f<Any?>
                // tracker.e_3 is read again for each listener, in the list's order.
                for (listener in listeners) {
                    listener.a(tracker.e_3)
                }
            }

            5 -> {
                val activity = second as FiloActivityWebView
                // The web view must be non-null here, or the !! throws before any load.
                val webView: WebView = activity.webView!!
                // first is appended to the query as it is, with no URL encoding.
                webView.loadUrl(
                    "https://sdk-staging.example/sdk/app?partnerToken=" + (first as String) + "&partnerId=YOUR_PARTNER_ID&questionText="
                )
            }

            else -> {
                // Any kind outside 0 to 5 lands here and needs first to be this callback type.
                val callback = first as com.facebook.q.a
                (callback as com.facebook.q.b).a()
            }
        }
    }
}
