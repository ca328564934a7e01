/*
 * A one-argument function object whose invoke does what kind selects. Depending on kind it posts a
 * sign-in error to a controller's executor, tests whether a bundle lacks a key, formats a
 * key/value pair as URL query text, writes a TLS ClientHello body into an output builder, wraps a
 * throwable in a new instance from the target constructor, or calls a stored Function0. target is
 * fixed at construction and argument arrives with each call; each branch casts both, so a wrong
 * pairing fails with ClassCastException. The file-level suppression lets the code reach library
 * members that are not otherwise visible here.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package androidx.credentials.playservices.controllers.BeginSignIn

import android.os.Bundle

import androidx.credentials.exceptions.GetCredentialException

import io.ktor.http.UrlEncodingOption
import io.ktor.network.tls.G
import io.ktor.network.tls.p
import io.ktor.network.tls.u
import io.ktor.utils.io.core.j
import io.ktor.utils.io.core.r

import java.lang.reflect.Constructor

import kotlin.jvm.internal.Lambda

class SignInFunction1(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    override fun invoke(argument: Any?): Any? {
        when (kind) {
            0 -> {
                val exception = argument as GetCredentialException
                val controller = target as CredentialProviderBeginSignInController
                // The error is not delivered here: a SignInDispatchTask of kind 0 passes it to the
                // controller's callback when the controller's executor runs it.
                controller.executor.execute(SignInDispatchTask(0, controller, exception))
                return Unit
            }
            1 -> {
                val key = argument as String
                // Returns true for keys the bundle does not hold, so it works as a predicate that
                // keeps missing keys.
                return !(target as Bundle).containsKey(key)
            }
            2 -> {
                val pair = argument as Pair<*, *>
                val option = target as UrlEncodingOption
                val encodeKey = option.encodeKey
                val key = pair.first
                var text: String
                // Key and value are encoded independently, following the option's two flags.
                if (encodeKey) {
                    text = io.ktor.http.a.f(key as String, true)
                } else {
                    text = key as String
                }
                val value = pair.second
                // A null value yields the bare key with no equals sign, so the pair (flag, null)
                // becomes flag.
                if (value != null) {
                    val valueText = value.toString()
                    text = text + "=" + (if (option.encodeValue) io.ktor.http.a.f(valueText, true) else valueText)
                }
                return text
            }
            3 -> {
                // Writes the ClientHello body: version, random, empty session id, cipher suites,
                // no compression and the extensions
                val output = argument as io.ktor.utils.io.core.i
                val version = G.TLS12
                val handshake = target as p
                val config: u = handshake.a_4
                val suites: List<io.ktor.network.tls.d> = config.d
                // The session id goes out as a length byte of 32 followed by this newly allocated
                // 32-byte array.
                val sessionId = ByteArray(32)
                val random: ByteArray = handshake.d_3
                com.payu.custombrowser.util.d.L(output, version.code.toShort())
                val length = random.size
                var extensionsLength = 0
                // The client random is written at its full length with no length prefix of its
                // own.
                com.payu.socketverification.util.a.w(output, random, 0, length)
                output.K(32.toByte())
                com.payu.socketverification.util.a.w(output, sessionId, 0, 32)
                // The cipher suite list is prefixed by its byte length at two bytes per suite; for
                // example, 5 suites give 10.
                com.payu.custombrowser.util.d.L(output, (suites.size * 2).toShort())
                for (suite in suites) {
                    com.payu.custombrowser.util.d.L(output, suite.a_4)
                }
                // A compression-method count of 1 is followed by the single method byte 0.
                output.K(1.toByte())
                output.K(0.toByte())
                // Each extension is built as its own packet, so its size can be added to the total
                // before any extension is copied to output.
                val extensions = ArrayList<j>()
                val algorithms: List<io.ktor.network.tls.extensions.b> = io.ktor.network.tls.extensions.h.a_4
                val algorithmsBuilder = r.a(0)
                val algorithmsPacket: j
                // If writing fails, the builder is closed before the error is rethrown, so its
                // buffers are not left open.
                try {
                    com.payu.custombrowser.util.d.L(algorithmsBuilder,
                        io.ktor.network.tls.extensions.j.SIGNATURE_ALGORITHMS.code)
                    val size = algorithms.size * 2
                    // The extension layout is type, then data length, then list length; the data
                    // length is the list length plus its 2-byte field, so 4 algorithms give 8 and
                    // 10.
                    com.payu.custombrowser.util.d.L(algorithmsBuilder, (size + 2).toShort())
                    com.payu.custombrowser.util.d.L(algorithmsBuilder, size.toShort())
                    for (algorithm in algorithms) {
                        algorithmsBuilder.K(algorithm.a.code)
                        algorithmsBuilder.K(algorithm.b.code)
                    }
                    algorithmsPacket = algorithmsBuilder.Q()
                } catch (e: Throwable) {
                    algorithmsBuilder.close()
                    throw e
                }
                extensions.add(algorithmsPacket)
                val groups: List<io.ktor.network.tls.extensions.c> = io.ktor.network.tls.extensions.d.a
                val groupsBuilder = r.a(0)
                val groupsPacket: j
                try {
                    // At 16382 curves, size + 2 is 32766, which still fits in a Short; larger
                    // lists are rejected before anything is written.
                    if (groups.size > 16382) {
                        throw IllegalArgumentException("Too many named curves provided: at most 16382 could be provided")
                    }
                    com.payu.custombrowser.util.d.L(groupsBuilder, io.ktor.network.tls.extensions.j.ELLIPTIC_CURVES.code)
                    val size = groups.size * 2
                    com.payu.custombrowser.util.d.L(groupsBuilder, (size + 2).toShort())
                    com.payu.custombrowser.util.d.L(groupsBuilder, size.toShort())
                    for (group in groups) {
                        com.payu.custombrowser.util.d.L(groupsBuilder, group.code)
                    }
                    groupsPacket = groupsBuilder.Q()
                } catch (e: Throwable) {
                    groupsBuilder.close()
                    throw e
                }
                extensions.add(groupsPacket)
                val formats: List<io.ktor.network.tls.extensions.e> = io.ktor.network.tls.extensions.f.a
                val formatsBuilder = r.a(0)
                val formatsPacket: j
                try {
                    com.payu.custombrowser.util.d.L(formatsBuilder, io.ktor.network.tls.extensions.j.EC_POINT_FORMAT.code)
                    val size = formats.size
                    // Point formats use a one-byte list length, so the data length is count + 1;
                    // one format gives 2.
                    com.payu.custombrowser.util.d.L(formatsBuilder, (size + 1).toShort())
                    formatsBuilder.K(size.toByte())
                    for (format in formats) {
                        formatsBuilder.K(format.code)
                    }
                    formatsPacket = formatsBuilder.Q()
                } catch (e: Throwable) {
                    formatsBuilder.close()
                    throw e
                }
                extensions.add(formatsPacket)
                val serverName: String? = config.e
                if (serverName != null) {
                    val serverNameBuilder = r.a(0)
                    val serverNamePacket: j
                    try {
                        // Names of 32762 characters or more are rejected, so the longest accepted
                        // name (32761) gives a data length of 32766, which fits in a Short.
                        if (serverName.length >= 32762) {
                            throw IllegalArgumentException("Server name length limit exceeded: at most 32762 characters allowed")
                        }
                        com.payu.custombrowser.util.d.L(serverNameBuilder, io.ktor.network.tls.extensions.j.SERVER_NAME.code)
                        // The data length is name + 5 (2 for list length, 1 for name type, 2 for
                        // name length) and the list length is name + 3; an 11-character name gives
                        // 16 and 14.
                        com.payu.custombrowser.util.d.L(serverNameBuilder, (serverName.length + 5).toShort())
                        com.payu.custombrowser.util.d.L(serverNameBuilder, (serverName.length + 3).toShort())
                        serverNameBuilder.K(0.toByte())
                        com.payu.custombrowser.util.d.L(serverNameBuilder, serverName.length.toShort())
                        com.facebook.internal.security.b.a0(serverNameBuilder, serverName)
                        serverNamePacket = serverNameBuilder.Q()
                    } catch (e: Throwable) {
                        serverNameBuilder.close()
                        throw e
                    }
                    extensions.add(serverNamePacket)
                }
                // The total extensions length must come before the extensions, so it is summed
                // from every packet before any of them is written.
                for (packet in extensions) {
                    extensionsLength += packet.k().toInt()
                }
                com.payu.custombrowser.util.d.L(output, extensionsLength.toShort())
                for (packet in extensions) {
                    output.D(packet)
                }
                return Unit
            }
            4 -> {
                val cause = argument as Throwable
                // Creates a new exception of the same type with the original as its cause, or null on failure
                val result = runCatching {
                    // target must be a no-argument constructor of a Throwable type; if creating
                    // the instance or initCause fails, for instance when the new instance already
                    // has a cause, the result is null.
                    val exception = (target as Constructor<*>).newInstance() as Throwable
                    exception.initCause(cause)
                    exception
                }
                return result.getOrNull()
            }
            else -> return (target as Function0<*>).invoke()
        }
    }
}
