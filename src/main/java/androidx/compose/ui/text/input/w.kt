package androidx.compose.ui.text.input

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.BaseInputConnection
import android.widget.Toast

import androidx.core.os.HandlerCompat

import com.valmerix.callback.PhonePeCallback
import com.valmerix.customViews.LoadingDialog
import com.valmerix.payment.ui.PaymentOtherOptionActivity
import com.valmerix.retrofit2.CommonParams
import com.valmerix.util.CommonUtil
import com.valmerix.util.PaymentApiUtility
import com.google.android.play.core.assetpacks.q0
import com.payu.socketverification.interfaces.PayUSocketEventListener
import com.payu.upisdk.upiintent.PaymentResponseUpiSdkFragment

import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.util.ArrayList
import java.util.Objects
import java.util.WeakHashMap
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Each method casts target to the one type its role needs, so an instance can only serve the roles
 * that match what target holds; any other call throws ClassCastException.
 */
class w : androidx.transition.i, PhonePeCallback, com.google.android.play.core.appupdate.internal.c,
    com.google.android.play.core.assetpacks.internal.i, PayUSocketEventListener, ReadWriteProperty<Any, Any?> {

    @JvmField
    var target: Any?

    constructor(target: Any?) {
        this.target = target
    }

    /**
     * kind 3 gives a main-looper Handler, kind 8 gives 0L, and any other kind gives an empty
     * WeakHashMap.
     */
    constructor(kind: Int) {
        target = when (kind) {
            // An async handler's posts are not held back by sync barriers on the main looper.
            3 -> HandlerCompat.createAsync(Looper.getMainLooper())
            8 -> 0L
            else -> WeakHashMap<Any, Any>()
        }
    }

    override fun a(): Any {
        val pack = (target as com.google.android.play.core.assetpacks.internal.i).a()
        return q0(pack as com.google.android.play.core.assetpacks.z)
    }

    override fun b(group: ViewGroup, view: View) {
    }

    fun c(runnable: Runnable) {
        (target as Handler).removeCallbacks(runnable)
    }

    /**
     * The loading dialog is dismissed first so it is not left on screen if the launch throws.
     */
    override fun d(intentUrl: String?) {
        try {
            LoadingDialog.dismiss()
            val intent = Intent("android.intent.action.VIEW")
            intent.setData(Uri.parse(intentUrl))
            // The intent is limited to one package, so if that app is missing the launch throws
            // and the catch tells the user.
            intent.setPackage("com.phonepe.app")
            (target as PaymentOtherOptionActivity).startActivityForResult(intent, 777)
        } catch (ex: Exception) {
            ex.printStackTrace()
            Toast.makeText(target as PaymentOtherOptionActivity, "PhonePe application not installed.", Toast.LENGTH_LONG).show()
        }
    }

    override fun errorReceived(i: Int, str: String?) {
        val fragment = target as PaymentResponseUpiSdkFragment
        fragment.errorReceived(i, str)
    }

    // Removes the given connection from the service's list of tracked connections.
    fun f(ic: q) {
        val service = target as z
        val size = service.connections.size
        // Returning right after removeAt means only the first match is removed and no shifted
        // index is read; entries whose referent was collected stay in the list.
        for (index in 0 until size) {
            if ((service.connections[index] as WeakReference<*>).get() == ic) {
                service.connections.removeAt(index)
                return
            }
        }
    }

    fun g(list: ArrayList<*>) {
        (target as z).c.invoke(list)
    }

    override fun getSocketResult(responseCode: String?, responseMessage: String?, socketResponse: String?, z: Boolean) {
        val fragment = target as PaymentResponseUpiSdkFragment
        fragment.getSocketResult(responseCode, responseMessage, socketResponse, z)
    }

    /**
     * As a property delegate, reading or writing the property reads or replaces target, the value
     * every other method uses.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): Any? {
        return target
    }

    fun h() {
        (target as z).d
    }

    /**
     * The first call here creates the lazy baseInputConnection value.
     */
    fun i(event: KeyEvent) {
        ((target as z).baseInputConnection.value as BaseInputConnection).sendKeyEvent(event)
    }

    /**
     * c and j need target to be a Handler, as made by kind 3.
     */
    fun j(runnable: Runnable, delayMillis: Long) {
        (target as Handler).postDelayed(runnable, delayMillis)
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Any?) {
        target = value
    }

    override fun onSocketCreated() {
        val fragment = target as PaymentResponseUpiSdkFragment
        fragment.onSocketCreated()
    }

    override fun setVisibility(i: Int) {
        val view = target as View
        view.setVisibility(i)
    }

    override fun transactionCancelled() {
        val fragment = target as PaymentResponseUpiSdkFragment
        fragment.transactionCancelled()
    }

    override fun zza(): Any {
        // A null context throws here instead of passing null to the constructor.
        val context = (target as com.google.android.play.core.appupdate.g).a.a as Context?
        if (context == null) {
            throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
        }
        return com.google.android.play.core.appupdate.n(context)
    }

    // Stores the PhonePe transaction id and sends the purchase details to the payment API.
    override fun a(txnId_phonepe: String?) {
        val activity = target as PaymentOtherOptionActivity
        // txnId is stored on the view model first because the builder below reads it back from
        // there.
        activity.paymentViewModel.txnId = txnId_phonepe
        val paymentThrough = CommonUtil.getPaymentThroughLabel(activity.paymentMode)
        val builder = CommonParams.Builder()
        androidx.compose.foundation.text.b.n(activity.token, builder, "token", "apiKey", "YOUR_API_KEY")
        builder.add(activity.paymentViewModel.txnId, "txnid")
        builder.add(activity.paymentViewModel.courseId, "CourseId")
        // contentType and ContentId are always sent as empty strings.
        builder.add("", "contentType")
        builder.add("", "ContentId")
        builder.add(activity.paymentViewModel.catId, "CatId")
        builder.add(activity.paymentViewModel.catName, "CatName")
        builder.add(activity.paymentViewModel.purchasedType, "PurchasedType")
        builder.add(activity.paymentViewModel.referralCode, "ReferralCode")
        builder.add(paymentThrough, "PaymentThrough")
        builder.add(activity.giftName, "GiftName")
        builder.add(activity.giftEmail, "GiftEmail")
        builder.add(activity.giftPhone, "GiftPhn")
        val commonParams: CommonParams = androidx.activity.b.f(activity.paymentViewModel.bundleId, builder, "bundleid", builder)
        Objects.toString(commonParams.toMap())
        // This throws NullPointerException if paymentApiUtility was never set.
        val utility: PaymentApiUtility = activity.paymentApiUtility!!
        utility.createTransaction(commonParams.toMap())
    }

    companion object {
        @JvmField
        var ghostViewClass: Class<*>? = null

        @JvmField
        var ghostViewClassFetched: Boolean = false

        @JvmField
        var d: Method? = null

        @JvmField
        var e: Boolean = false

        @JvmField
        var f: Method? = null

        @JvmField
        var g: Boolean = false

        // Looks up the hidden GhostView class once.
        @JvmStatic
        fun fetchGhostViewClass() {
            if (!ghostViewClassFetched) {
                try {
                    ghostViewClass = Class.forName("android.view.GhostView")
                } catch (ex: ClassNotFoundException) {
                    Log.i("GhostViewApi21", "Failed to retrieve GhostView class", ex)
                }
                // The flag is set even when the lookup fails, so Class.forName runs at most once and
                // ghostViewClass can stay null.
                ghostViewClassFetched = true
            }
        }
    }
}
