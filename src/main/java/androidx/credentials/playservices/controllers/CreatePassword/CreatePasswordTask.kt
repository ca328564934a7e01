package androidx.credentials.playservices.controllers.CreatePassword

import androidx.credentials.GetCredentialResponse
import androidx.credentials.playservices.controllers.GetSignInIntent.CredentialProviderGetSignInIntentController
import kotlin.jvm.internal.Lambda

/**
 * No-argument task chosen by h. i and j are cast per case, so callers must pass argument types
 * that match h.
 */
class c(@JvmField val h: Int, @JvmField val i: Any?, @JvmField val j: Any?) : Lambda<Unit>(0), () -> Unit {

    override fun invoke() {
        when (h) {
            0 -> {
                val controller = i as CredentialProviderCreatePasswordController
                // j is forwarded through the controller's executor instead of being handled
                // inline.
                controller.executor.execute(androidx.credentials.playservices.controllers.BeginSignIn.SignInDispatchTask(1, controller, j as androidx.arch.core.executor.d))
            }
            1 -> {
                val credentialProviderGetSignInIntentController = i as CredentialProviderGetSignInIntentController
                // The response is passed on through the executor returned by j().
                credentialProviderGetSignInIntentController.j().execute(androidx.credentials.playservices.controllers.BeginSignIn.SignInDispatchTask(3, credentialProviderGetSignInIntentController, j as GetCredentialResponse))
            }
            else -> {
                (i as io.ktor.client.engine.cio.b).g.remove(j as String)
            }
        }
    }
}
