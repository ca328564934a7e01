/*
 * A zero-argument function object that performs the action kind selects each time it is invoked.
 * For the credential controllers it does not deliver errors directly but posts a p task carrying
 * the controller and exception to the controller's executor. Another kind starts a coroutine that
 * reads from a socket's NIO channel into a byte channel and returns its job. The remaining kind
 * passes a name, an empty type-parameter array and a builder to a library call. The fields are
 * fixed at construction and cast again for each kind on every call.
 */
package androidx.credentials.playservices.controllers.BeginSignIn

import androidx.activity.p
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialUnknownException
import androidx.credentials.playservices.controllers.CreatePublicKeyCredential.CredentialProviderCreatePublicKeyCredentialController
import androidx.credentials.playservices.controllers.GetSignInIntent.CredentialProviderGetSignInIntentController

import io.ktor.network.sockets.k
import io.ktor.utils.io.B
import io.ktor.utils.io.D

import java.nio.ByteBuffer
import java.nio.channels.ReadableByteChannel

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.l

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.X
import kotlinx.serialization.internal.T

class SignInSupplier(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?
) : Lambda<Any?>(0), Function0<Any?> {

    /**
     * This constructor fixes kind 4 and the name "kotlin.Unit", so invoke takes the default branch
     * with the given value as argument.
     */
    constructor(serializer: T) : this(4, "kotlin.Unit", serializer)

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val controller = target as CredentialProviderBeginSignInController
                // Posting to the controller's executor means the follow-up work runs on that
                // executor, not on the thread that calls invoke.
                controller.executor.execute(p(1, controller, argument as GetCredentialUnknownException))
                return Unit
            }
            1 -> {
                val controller = target as CredentialProviderCreatePublicKeyCredentialController
                controller.executor.execute(p(2, controller, argument as CreateCredentialException))
                return Unit
            }
            2 -> {
                val controller = target as CredentialProviderGetSignInIntentController
                controller.executor.execute(p(4, controller, argument as Exception))
                return Unit
            }
            3 -> {
                // Starts the reader that copies from the NIO channel, with a pooled buffer when a pool is set
                val socket = target as k
                val pool = socket.f
                val selector = socket.e
                val channel = argument as io.ktor.utils.io.i
                val job: B
                // Both branches name the coroutine cio-from-nio-reader; they differ only in
                // whether a ByteBuffer taken from the pool is passed along with the pool.
                if (pool != null) {
                    val nioChannel = socket.i() as ReadableByteChannel
                    val buffer = pool.B() as ByteBuffer
                    job = D.b(socket, X.b_4.plus(CoroutineName("cio-from-nio-reader")), channel,
                        io.ktor.network.sockets.f(socket.g_3, channel, socket, buffer, pool, nioChannel, selector, null))
                } else {
                    val nioChannel = socket.i() as ReadableByteChannel
                    job = D.b(socket, X.b_4.plus(CoroutineName("cio-from-nio-reader")), channel,
                        io.ktor.network.sockets.e(socket, socket.g_3, channel, nioChannel, selector, null))
                }
                return job
            }
            else -> {
                val objectKind = kotlinx.serialization.descriptors.i.d.a
                val typeParameters = arrayOf<kotlinx.serialization.descriptors.e>()
                val builder = androidx.compose.foundation.text.j(argument as T, 6)
                // The name comes from target, which the secondary constructor sets to kotlin.Unit,
                // and the type-parameter array is always empty.
                return l.k(target as String, objectKind, typeParameters, builder)
            }
        }
    }
}
