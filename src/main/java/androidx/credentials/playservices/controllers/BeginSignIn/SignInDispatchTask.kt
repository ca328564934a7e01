/*
 * A kind-switched Runnable whose run casts target and argument to the types the chosen kind needs
 * and then performs one action. The actions range from delivering credential results and errors to
 * controller callbacks, to updating web-content and pager views, to reporting which Facebook SDK
 * modules are on the classpath. Since the task is posted and run later, each branch sees its
 * target as it is at that moment. A kind that does not match the real types fails with
 * ClassCastException inside run.
 */
package androidx.credentials.playservices.controllers.BeginSignIn

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.compose.runtime.r0
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.playservices.controllers.CreatePassword.CredentialProviderCreatePasswordController
import androidx.credentials.playservices.controllers.GetSignInIntent.CredentialProviderGetSignInIntentController
import androidx.lifecycle.DispatchQueue
import androidx.window.layout.o
import androidx.window.layout.u

import com.valmerix.databinding.ItemWebContentBinding
import com.valmerix.fragment.WebContentFragment
import com.valmerix.viewPagerLooping.LoopingPagerAdapter
import com.payu.custombrowser.Bank

import kotlin.jvm.internal.Ref

class SignInDispatchTask(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?
) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            // A SignInFunction1 of kind 0 builds this kind of task to get a sign-in error onto the
            // controller's executor.
            0 -> (target as CredentialProviderBeginSignInController).callback.onError(argument as GetCredentialException)
            1 -> (target as CredentialProviderCreatePasswordController).callback.onResult(argument as androidx.arch.core.executor.d)
            2 -> {
                val error = (argument as Ref.ObjectRef<*>).element
                (target as CredentialManagerCallback<Any?, Any>).onError(error as Any)
            }
            3 -> (target as CredentialProviderGetSignInIntentController).callback.onResult(argument as GetCredentialResponse)
            4 -> DispatchQueue.a(target as DispatchQueue, argument as Runnable)
            5 -> {
                val wrapper = target as o.b
                val layoutInfo = argument as u
                wrapper.c.accept(layoutInfo)
            }
            6 -> {
                val client = target as WebContentFragment.ContentWebViewClient
                val binding = argument as ItemWebContentBinding
                binding.contentView.visibility = View.VISIBLE
                binding.progressView.visibility = View.GONE
                // The item count comes from the fragment that owns this client; only exactly one
                // item hides navigation, so an empty list (size 0) still shows it.
                val size = client.`this$0`.contentList.size
                val navigationView = binding.navigationView
                // Navigation is only needed when there is more than one item
                if (size == 1) {
                    navigationView.visibility = View.GONE
                } else {
                    navigationView.visibility = View.VISIBLE
                }
            }
            7 -> {
                val adapter = argument as LoopingPagerAdapter
                // The !! throws NullPointerException when the adapter has no preferences; a
                // missing catName gives an empty string, producing " package today".
                val preferences = adapter.preferences!!
                val text = preferences.getString("catName", "") + " package today"
                (target as TextView).text = text
            }
            8 -> {
                val context = target as Context
                val logger = argument as com.facebook.appevents.i
                val bundle = Bundle()
                // classNames and keys are parallel: entry i of each belongs to bit i of the
                // bitmask, so both arrays must keep the same order and the same length of 11.
                val classNames = arrayOf(
                    "com.facebook.core.Core", "com.facebook.login.Login", "com.facebook.share.Share",
                    "com.facebook.places.Places", "com.facebook.messenger.Messenger",
                    "com.facebook.applinks.AppLinks", "com.facebook.marketing.Marketing",
                    "com.facebook.gamingservices.GamingServices", "com.facebook.all.All",
                    "com.android.billingclient.api.BillingClient",
                    "com.android.vending.billing.IInAppBillingService"
                )
                val keys = arrayOf(
                    "core_lib_included", "login_lib_included", "share_lib_included",
                    "places_lib_included", "messenger_lib_included", "applinks_lib_included",
                    "marketing_lib_included", "gamingservices_lib_included", "all_lib_included",
                    "billing_client_lib_included", "billing_service_lib_included"
                )
                // Builds a bitmask of the SDK kits present and logs it when it changed since last time
                var index = 0
                var bitmask = 0
                // Walks indices 0 to 10; next is computed first, so the exit check after index 10
                // sees next equal to 11 and finishes.
                while (true) {
                    val next = index + 1
                    val className = classNames[index]
                    val key = keys[index]
                    try {
                        // When Class.forName succeeds, the module is present; a
                        // ClassNotFoundException leaves its key out of the bundle and its bit
                        // clear.
                        Class.forName(className)
                        bundle.putInt(key, 1)
                        // For example, if only the core and login classes load, bits 0 and 1 are
                        // set and bitmask is 3.
                        bitmask = bitmask or (1 shl index)
                    } catch (e: ClassNotFoundException) {
                    }
                    if (next > 10) {
                        val sharedPreferences = context.getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE)
                        // The stored mask defaults to 0, so on a first run with no kits found
                        // nothing is logged; any change in the set of kits logs one event.
                        if (sharedPreferences.getInt("kitsBitmask", 0) != bitmask) {
                            // The new mask is saved so that the next run compares against it and
                            // does not log the same set again.
                            r0.o(sharedPreferences, "kitsBitmask", bitmask)
                            logger.g(bundle, "fb_sdk_initialize")
                        }
                        return
                    }
                    index = next
                }
            }
            else -> Bank.D(target as Bank, argument as String)
        }
    }
}
