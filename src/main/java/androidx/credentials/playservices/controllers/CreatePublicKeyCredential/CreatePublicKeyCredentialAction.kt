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
 * Runnable whose action is chosen by a. b and c are cast per case, so a mismatched argument fails
 * with ClassCastException when run.
 */
class c(@JvmField val a: Int, @JvmField val b: Any?, @JvmField val c: Any?) : Runnable {

    override fun run() {
        when (a) {
            0 -> {
                val controller = b as CredentialProviderCreatePublicKeyCredentialController
                // A JSON failure reaches the caller as an EncodingError DOM exception carrying the
                // parser's message, which may be null.
                controller.callback.onError(CreatePublicKeyCredentialDomException(EncodingError(), (c as JSONException).message))
            }
            1 -> {
                // Any exception here is reported as unknown. Only its message is kept; the
                // original type and stack are dropped.
                val createCredentialUnknownException = CreateCredentialUnknownException((c as Exception).message)
                @Suppress("UNCHECKED_CAST")
                val callback = b as CredentialManagerCallback<*, CreateCredentialException>
                callback.onError(createCredentialUnknownException)
            }
            2 -> {
                (b as CredentialProviderGetDigitalCredentialController).g().onResult(c as GetCredentialResponse)
            }
            3 -> {
                val listener = b as JoinNewCourseActivity.JoinNewCourseActivityListener
                // The whole category is stored as JSON under ExploreScreenCategories, replacing
                // any earlier value.
                val json = Gson().toJson(c as ExploreCategory)
                CommonUtil.saveStringPreference(listener.activity, "ExploreScreenCategories", json)
            }
            4 -> {
                val host = b as RecommendedTestHostActivity
                val transactionStatus = c as TransactionStatus
                val success = transactionStatus.isSuccess()
                val pending = transactionStatus.isPending()
                RecommendedTestActivity.handleTransactionStatus(host.activity, success, pending)
            }
            5 -> {
                val fragment = b as PlansPurchaseFragment
                // toInt() truncates the amount, so with symbol $ a total of 499.99 shows as
                // "Total: $499".
                val text = "Total: " + fragment.currencySymbol + fragment.totalAmount.toInt()
                (c as TextView).setText(text)
            }
            else -> {
                // The token is saved first, then the user data, then registered. Each step reads
                // user.getToken() afresh.
                val activity = b as Activity
                val user = c as UserData
                CommonUtil.saveToken(activity, user.getToken())
                CommonUtil.saveUserData(activity, user.getToken(), user, true)
                val token = user.getToken()
                CommonUtil.registerToken(activity, token)
            }
        }
    }
}
