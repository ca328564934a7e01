/*
 * A kind-switched Runnable whose run casts target and argument to the types the chosen kind needs
 * and then performs one action. Some kinds pass an exception directly to a credential controller's
 * callback on whatever thread runs this task. Others show content details on an activity, send a
 * codeless view tree when it has changed, or look up app settings and pass them to a login button
 * on its activity's UI thread. A mismatched kind and type fails with ClassCastException inside
 * run.
 */
package androidx.credentials.playservices.controllers.BeginSignIn

import androidx.activity.p
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.GetCredentialUnknownException
import androidx.credentials.playservices.controllers.CreatePublicKeyCredential.CredentialProviderCreatePublicKeyCredentialController
import androidx.credentials.playservices.controllers.GetSignInIntent.CredentialProviderGetSignInIntentController

import com.valmerix.activity.ContentDisplayActivity
import com.valmerix.datamodels.ContentDetails
import com.facebook.AccessToken
import com.facebook.FacebookButtonBase
import com.facebook.internal.T
import com.facebook.internal.s
import com.facebook.internal.u
import com.facebook.login.widget.LoginButton

class TaskDispatchRunnable(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> (target as CredentialProviderBeginSignInController).callback.onError(argument as GetCredentialException)
            1 -> (target as CredentialProviderCreatePublicKeyCredentialController).callback.onError(argument as CreateCredentialException)
            2 -> (target as CredentialProviderGetSignInIntentController).callback.onError(argument as GetCredentialUnknownException)
            3 -> ContentDisplayActivity.showContentDetails(target as ContentDisplayActivity, argument as ContentDetails)
            4 -> {
                val tree = target as String
                val indexer = argument as com.facebook.appevents.codeless.f
                // Any throwable raised in this branch goes to the crash-shield handler instead of
                // propagating out of run.
                if (!com.facebook.internal.instrument.crashshield.a.b(com.facebook.appevents.codeless.f::class.java)) {
                    try {
                        val bytes = tree.toByteArray(Charsets.UTF_8)
                        // The digest of the tree's UTF-8 bytes is compared with indexer.d; a null
                        // digest counts as a change, so the tree is sent.
                        val digest = T.t("MD5", bytes)
                        val token = AccessToken.getCurrentAccessToken()
                        // Only sends the view tree when it changed since the last request
                        if (digest == null || digest != indexer.d) {
                            indexer.b(com.facebook.appevents.codeless.f.a.a(tree, token, com.facebook.m.b()), digest)
                        }
                    } catch (e: Throwable) {
                        com.facebook.internal.instrument.crashshield.a.a(e, com.facebook.appevents.codeless.f::class.java)
                    }
                }
            }
            else -> {
                val appId = target as String
                val button: FacebookButtonBase = argument as LoginButton
                // The settings lookup runs on whatever thread executes this task; only the
                // follow-up p task, carrying the button and settings, runs on the activity's UI
                // thread.
                val settings: s? = u.f(appId, false)
                button.activity.runOnUiThread(p(5, button, settings))
            }
        }
    }
}
