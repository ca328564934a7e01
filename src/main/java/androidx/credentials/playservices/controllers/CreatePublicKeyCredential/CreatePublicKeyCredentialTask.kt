package androidx.credentials.playservices.controllers.CreatePublicKeyCredential

import kotlin.jvm.internal.Lambda

/**
 * When invoked, the response is delivered through the controller's executor rather than directly.
 */
class b(
    @JvmField val h: CredentialProviderCreatePublicKeyCredentialController,
    response: androidx.credentials.f
) : Lambda<Unit>(0), () -> Unit {

    @JvmField
    val i: androidx.arch.core.executor.d = response

    override fun invoke() {
        val controller = this.h
        controller.executor.execute(androidx.core.content.res.g(1, controller, i))
    }
}
