/*
 * Runs one of seven actions picked by kind. These are reporting JSON encoding or generic errors to
 * credential callbacks, delivering a digital credential result, saving an explore category as a
 * JSON preference, forwarding a transaction's success and pending flags, setting a price label,
 * and storing and registering a user's token. Each run uses only its two fields and what it casts
 * them to; nothing is kept between runs.
 */
package androidx.credentials.playservices.controllers.CreatePublicKeyCredential

import android.app.Activity
import android.widget.TextView
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnknownException
import androidx.credentials.exceptions.domerrors.EncodingError
import androidx.credentials.exceptions.publickeycredential.CreatePublicKeyCredentialDomException
import androidx.credentials.playservices.controllers.GetRestoreCredential.CredentialProviderGetDigitalCredentialController
import com.valmerix.activity.JoinNewCourseActivity
import com.valmerix.activity.RecommendedTestActivity
import com.valmerix.activity.RecommendedTestHostActivity
import com.valmerix.datamodels.ExploreCategory
import com.valmerix.datamodels.TransactionStatus
import com.valmerix.datamodels.UserData
import com.valmerix.payment.ui.PlansPurchaseFragment
import com.valmerix.util.CommonUtil
import com.google.gson.Gson
import org.json.JSONException

/**
 * Runnable whose action is chosen by kind. target and argument are cast per case, so a mismatched
 * argument fails with ClassCastException when run.
 */
class CreatePublicKeyCredentialAction(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val argument: Any?) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val controller = target as CredentialProviderCreatePublicKeyCredentialController
                // The JSONException's message, which may be null, becomes the message of a DOM
                // exception carrying EncodingError.
                controller.callback.onError(CreatePublicKeyCredentialDomException(EncodingError(), (argument as JSONException).message))
            }
            1 -> {
                // Any Exception is reported as an unknown create error that keeps only its
                // message; its type and stack trace are not passed on.
                val createCredentialUnknownException = CreateCredentialUnknownException((argument as Exception).message)
                @Suppress("UNCHECKED_CAST")
                val callback = target as CredentialManagerCallback<*, CreateCredentialException>
                callback.onError(createCredentialUnknownException)
            }
            2 -> {
                (target as CredentialProviderGetDigitalCredentialController).g().onResult(argument as GetCredentialResponse)
            }
            3 -> {
                val listener = target as JoinNewCourseActivity.JoinNewCourseActivityListener
                // Gson serialises the whole category, and the JSON string is stored under the key
                // ExploreScreenCategories.
                val json = Gson().toJson(argument as ExploreCategory)
                CommonUtil.saveStringPreference(listener.activity, "ExploreScreenCategories", json)
            }
            4 -> {
                val host = target as RecommendedTestHostActivity
                val transactionStatus = argument as TransactionStatus
                val success = transactionStatus.isSuccess()
                val pending = transactionStatus.isPending()
                RecommendedTestActivity.handleTransactionStatus(host.activity, success, pending)
            }
            5 -> {
                val fragment = target as PlansPurchaseFragment
                // If totalAmount is fractional, toInt drops the fraction: 499.9 with symbol "$"
                // becomes "Total: $499".
                val text = "Total: " + fragment.currencySymbol + fragment.totalAmount.toInt()
                (argument as TextView).setText(text)
            }
            else -> {
                // getToken() is called once for each of the three CommonUtil calls, which run in
                // this order: save the token, save the user data, register the token.
                val activity = target as Activity
                val user = argument as UserData
                CommonUtil.saveToken(activity, user.getToken())
                CommonUtil.saveUserData(activity, user.getToken(), user, true)
                val token = user.getToken()
                CommonUtil.registerToken(activity, token)
            }
        }
    }
}
