/*
 * Runs one of three actions by kind: reporting a Throwable to the create-credential controller's
 * callback as an unknown error, saving a bitmap to a file, or passing a queried event and button
 * text to a suggested-events call.
 */
package androidx.credentials.playservices.controllers.CreatePublicKeyCredential

import android.graphics.Bitmap
import androidx.credentials.exceptions.CreateCredentialUnknownException
import com.valmerix.activity.ContentDisplayActivity
import java.io.File

/**
 * Runnable keyed by kind. target and argument must match the types each case casts them to.
 */
class CreatePublicKeyCredentialWorker(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val argument: Any?) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val controller = target as CredentialProviderCreatePublicKeyCredentialController
                // Only the message survives; a Throwable with a null message yields an exception
                // with no message.
                controller.callback.onError(CreateCredentialUnknownException((argument as Throwable).message))
            }
            1 -> {
                ContentDisplayActivity.saveBitmapToFile(target as File, argument as Bitmap)
            }
            else -> {
                val queriedEvent = target as String
                val buttonText = argument as String
                com.facebook.appevents.suggestedevents.g.a.c(queriedEvent, buttonText, FloatArray(0))
            }
        }
    }
}
