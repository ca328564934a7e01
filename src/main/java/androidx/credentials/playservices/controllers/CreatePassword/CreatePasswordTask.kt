package androidx.credentials.playservices.controllers.CreatePassword

import androidx.credentials.GetCredentialResponse
import androidx.credentials.playservices.controllers.GetSignInIntent.CredentialProviderGetSignInIntentController
import kotlin.jvm.internal.Lambda

/**
 * No-argument task chosen by kind. target and argument are cast per case, so callers must pass
 * argument types that match kind.
 */
class CreatePasswordTask(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val argument: Any?) : Lambda<Unit>(0), () -> Unit {

    override fun invoke() {
        when (kind) {
            0 -> {
                val controller = target as CredentialProviderCreatePasswordController
                // argument is forwarded through the controller's executor instead of being handled
                // inline.
                controller.executor.execute(androidx.credentials.playservices.controllers.BeginSignIn.SignInDispatchTask(1, controller, argument as androidx.arch.core.executor.d))
            }
            1 -> {
                val credentialProviderGetSignInIntentController = target as CredentialProviderGetSignInIntentController
                // The response is passed on through the executor returned by j().
                credentialProviderGetSignInIntentController.j().execute(androidx.credentials.playservices.controllers.BeginSignIn.SignInDispatchTask(3, credentialProviderGetSignInIntentController, argument as GetCredentialResponse))
            }
            else -> {
                (target as io.ktor.client.engine.cio.b).g.remove(argument as String)
            }
        }
    }
}
