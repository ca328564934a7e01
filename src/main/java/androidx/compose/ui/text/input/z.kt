/*
 * Gathers the state one text input session on an AndroidComposeView needs: the view and manager
 * passed in, the defaults x.h, y.h and h.f, a u state that starts from empty text, a list of
 * connection references, and a lazily built input connection. In this document, w.f removes
 * entries from connections and w.i sends key events through baseInputConnection.
 */
package androidx.compose.ui.text.input

import android.view.Choreographer
import android.view.View

import androidx.compose.ui.platform.AndroidComposeView

import java.lang.ref.WeakReference

class z(view: AndroidComposeView, manager: k) {
    @JvmField
    val view: View

    @JvmField
    val b: k

    @JvmField
    val c: x

    @JvmField
    val d: y

    @JvmField
    val state: u

    @JvmField
    val f: h

    /**
     * Entries are WeakReference, so holding one does not keep a connection alive; w.f removes the
     * first entry whose referent equals the given one.
     */
    @JvmField
    val connections: ArrayList<WeakReference<q>>

    @JvmField
    val baseInputConnection: Lazy<*>

    init {
        j(view)
        Choreographer.getInstance()
        this.view = view
        b = manager
        c = x.h
        d = y.h
        val selection = androidx.compose.ui.text.z.b_4
        val text = androidx.compose.ui.text.b("")
        state = u(text, selection, null)
        f = h.f
        connections = ArrayList()
        // With NONE, baseInputConnection has no locking, so it must be reached from one thread
        // only.
        baseInputConnection = lazy(LazyThreadSafetyMode.NONE, androidx.activity.y(this, 1))
    }
}
