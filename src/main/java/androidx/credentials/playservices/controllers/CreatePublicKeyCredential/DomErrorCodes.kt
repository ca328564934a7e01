/*
 * Holds a fixed map from FIDO2 ErrorCode values to DomError instances, built once when the object
 * is initialised. It also holds a parser that extracts the base64url challenge from a request
 * JSON. The map keeps insertion order, and every lookup of a code returns the same shared DomError
 * instance.
 */
package androidx.credentials.playservices.controllers.CreatePublicKeyCredential

import android.util.Base64
import androidx.credentials.exceptions.domerrors.AbortError
import androidx.credentials.exceptions.domerrors.DataError
import androidx.credentials.exceptions.domerrors.DomError
import androidx.credentials.exceptions.domerrors.EncodingError
import androidx.credentials.exceptions.domerrors.InvalidStateError
import androidx.credentials.exceptions.domerrors.NetworkError
import androidx.credentials.exceptions.domerrors.NotAllowedError
import androidx.credentials.exceptions.domerrors.NotSupportedError
import androidx.credentials.exceptions.domerrors.SecurityError
import androidx.credentials.exceptions.domerrors.TimeoutError
import androidx.credentials.exceptions.domerrors.UnknownError
import com.google.android.gms.fido.fido2.api.common.ErrorCode
import org.json.JSONException
import org.json.JSONObject
import java.util.LinkedHashMap

/** Maps the error codes to [DomError]s and parses request challenges. */
object DomErrorCodes {

    /** Keeps track of all the [DomError]s encapsulated by Error codes provided by Google. */
    @JvmField
    val domErrorsByCode: LinkedHashMap<ErrorCode, DomError> =
        linkedMapOf(
            Pair(ErrorCode.UNKNOWN_ERR, UnknownError()),
            Pair(ErrorCode.ABORT_ERR, AbortError()),
            Pair(ErrorCode.ATTESTATION_NOT_PRIVATE_ERR, androidx.credentials.exceptions.domerrors.b(1)),
            Pair(ErrorCode.CONSTRAINT_ERR, androidx.credentials.exceptions.domerrors.b(0)),
            Pair(ErrorCode.DATA_ERR, DataError()),
            Pair(ErrorCode.INVALID_STATE_ERR, InvalidStateError()),
            Pair(ErrorCode.ENCODING_ERR, EncodingError()),
            Pair(ErrorCode.NETWORK_ERR, NetworkError()),
            Pair(ErrorCode.NOT_ALLOWED_ERR, NotAllowedError()),
            Pair(ErrorCode.NOT_SUPPORTED_ERR, NotSupportedError()),
            Pair(ErrorCode.SECURITY_ERR, SecurityError()),
            Pair(ErrorCode.TIMEOUT_ERR, TimeoutError())
        )

    /** Class responsible for parsing the challenge field of a request Json. */
    object ChallengeParser {
        // A missing key and an explicitly empty string both lead to the same JSONException,
        // because optString falls back to "" when the key is absent.
        @JvmStatic
        @Throws(JSONException::class)
        fun getChallenge(requestJson: JSONObject): ByteArray {
            val challengeString = requestJson.optString("challenge", "")
            if (challengeString.isEmpty()) {
                throw JSONException("Challenge not found in request or is unexpectedly empty")
            }
            // Decoding uses the URL-safe alphabet without padding or line wrapping, so "-" and "_"
            // are accepted and trailing "=" is not required. Malformed input makes Base64.decode
            // throw IllegalArgumentException, which is not a JSONException and so is not covered
            // by the declared throws.
            return Base64.decode(challengeString, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        }
    }
}
