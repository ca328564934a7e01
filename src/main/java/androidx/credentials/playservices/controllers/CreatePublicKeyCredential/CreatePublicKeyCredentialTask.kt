/*
 * Defers work for a create-credential controller: invoking the task queues a runnable, built from
 * the controller and the stored response, on the controller's executor.
 */
package androidx.credentials.playservices.controllers.CreatePublicKeyCredential

import kotlin.jvm.internal.Lambda

class CreatePublicKeyCredentialTask(
    @JvmField val controller: CredentialProviderCreatePublicKeyCredentialController,
    response: androidx.credentials.f
) : Lambda<Unit>(0), () -> Unit {

    @JvmField
    val response: androidx.arch.core.executor.d = response

    override fun invoke() {
        controller.executor.execute(androidx.core.content.res.g(1, controller, response))
    }
}
