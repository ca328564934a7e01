package androidx.credentials.playservices.controllers.CreatePublicKeyCredential

import android.graphics.Bitmap
import androidx.credentials.exceptions.CreateCredentialUnknownException
import com.valmerix.activity.ContentDisplayActivity
import java.io.File

/**
 * Runnable keyed by a. b and c must match the types each case casts them to.
 */
class g(@JvmField val a: Int, @JvmField val b: Any?, @JvmField val c: Any?) : Runnable {

    override fun run() {
        when (a) {
            0 -> {
                val controller = b as CredentialProviderCreatePublicKeyCredentialController
                // Only the throwable's message reaches the callback, wrapped as an unknown
                // creation error.
                controller.callback.onError(CreateCredentialUnknownException((c as Throwable).message))
            }
            1 -> {
                ContentDisplayActivity.saveBitmapToFile(b as File, c as Bitmap)
            }
            else -> {
                val queriedEvent = b as String
                val buttonText = c as String
                com.facebook.appevents.suggestedevents.g.a.c(queriedEvent, buttonText, FloatArray(0))
            }
        }
    }
}
