/*
 * Bundles stateless static helpers with three unrelated callback implementations; each helper runs
 * a fixed short sequence on its arguments (preferences, Bundles, CommonParams builders, strings,
 * views, logging). apply splits RxJava errors into timeouts and everything else. d gathers stored
 * error report files into a sorted, capped JSON array and passes it on. extract reads a string
 * from a Context.
 */
package androidx.activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import android.widget.TextView
import com.valmerix.retrofit2.CommonParams
import com.valmerix.util.CommonUtil
import com.valmerix.util.TapAwareLinearLayout
import com.valmerix.util.UserCacheManager
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.platforminfo.LibraryVersionComponent
import io.reactivex.rxjava3.functions.Function
import java.io.File
import java.util.concurrent.TimeoutException
import kotlin.jvm.internal.Intrinsics
import org.json.JSONArray

class b : Function<Any, Any>, com.facebook.internal.o.a, LibraryVersionComponent.VersionExtractor<Any> {

    companion object {
        @JvmStatic
        fun a(hash: Int, list: List<*>, multiplier: Int): Int {
            // For an empty list, whose hashCode is 1 by the List contract, a(1, list, 31) gives (1
            // + 1) * 31 = 62; overflow wraps as ordinary Int arithmetic.
            return (list.hashCode() + hash) * multiplier
        }

        @JvmStatic
        fun b(
            editor: SharedPreferences.Editor,
            key: String?,
            value: Boolean,
            preferences: SharedPreferences
        ): SharedPreferences.Editor {
            // commit() writes synchronously and its boolean result is dropped; the caller gets a
            // new editor from preferences, not the one passed in.
            editor.putBoolean(key, value).commit()
            return preferences.edit()
        }

        @JvmStatic
        fun c(value: Int, key: String?): Bundle {
            val bundle = Bundle()
            bundle.putInt(key, value)
            return bundle
        }

        @JvmStatic
        fun e(key: String?, value: String?): Bundle {
            val bundle = Bundle()
            bundle.putString(key, value)
            return bundle
        }

        @JvmStatic
        fun f(
            value: Int,
            builder: CommonParams.Builder,
            name: String,
            paramsBuilder: CommonParams.Builder
        ): CommonParams {
            // add takes the value before the name; the returned CommonParams is built from
            // paramsBuilder, not from builder.
            builder.add(value, name)
            return CommonParams(paramsBuilder)
        }

        @JvmStatic
        fun g(
            builder: CommonParams.Builder,
            name: String,
            value: String,
            paramsBuilder: CommonParams.Builder
        ): CommonParams {
            builder.add(value, name)
            return CommonParams(paramsBuilder)
        }

        @JvmStatic
        fun h(editText: EditText): String {
            // Same trimming as java.lang.String.trim()
            return editText.text.toString().trim { it <= ' ' }
        }

        @JvmStatic
        fun i(builder: StringBuilder, value: Int, suffix: Char): String {
            // The caller's builder is mutated and its whole content returned: a builder holding
            // "x=", given 5 and ';', yields "x=5;".
            builder.append(value)
            builder.append(suffix)
            return builder.toString()
        }

        @JvmStatic
        fun j(text: String?): StringBuilder {
            // A null text appends the four characters "null".
            return StringBuilder().append(text)
        }

        @JvmStatic
        fun k(start: Int, text: String, list: ArrayList<String>) {
            // A start equal to text.length adds an empty string; a start outside 0..length throws
            // IndexOutOfBoundsException.
            list.add(text.subSequence(start, text.length).toString())
        }

        @JvmStatic
        fun l(value: Long, suffix: String?, builder: StringBuilder) {
            builder.append(androidx.compose.ui.graphics.C.i(value) as Any?)
            builder.append(suffix)
        }

        @JvmStatic
        fun m(companion: CommonUtil.Companion, text: String, view: TextView) {
            view.setText(companion.toDisplayText(text))
        }

        @JvmStatic
        fun n(
            layout: TapAwareLinearLayout,
            visibility: Int,
            otherLayout: TapAwareLinearLayout?,
            expression: String,
            otherVisibility: Int
        ) {
            layout.visibility = visibility
            // layout changes before the check, so a null otherLayout throws NullPointerException
            // naming expression after layout's visibility is already set.
            Intrinsics.checkNotNullExpressionValue(otherLayout, expression)
            otherLayout!!.visibility = otherVisibility
        }

        @JvmStatic
        fun o(manager: UserCacheManager, builder: CommonParams.Builder, name: String) {
            builder.add(manager.getCachedValue(), name)
        }

        @JvmStatic
        fun p(prefix: String?, suffix: String?, view: TextView) {
            // Nullable concatenation renders null as "null", so p(null, "x", view) shows "nullx".
            view.setText(prefix + suffix)
        }

        @JvmStatic
        fun q(builder: StringBuilder, message: String?, tag: String?) {
            builder.append(message)
            Log.e(tag, builder.toString())
        }
    }

    override fun apply(value: Any): Any {
        // Any non-Throwable input fails this cast; only TimeoutException takes the first branch,
        // and all other throwables go to n.error unchanged.
        val error = value as Throwable
        return if (error is TimeoutException) {
            androidx.appcompat.view.menu.d.f("API request timed out")
        } else {
            io.reactivex.rxjava3.core.n.error<Any>(error)
        }
    }

    override fun d(enabled: Boolean) {
        // The report work runs only when enabled is true, B.b() returns true and T.x() returns
        // false.
        if (enabled) {
            if (com.facebook.B.b() && !com.facebook.internal.T.x()) {
                val reportDir = androidx.appcompat.content.res.a.F()
                // A null directory yields an empty array, and T is still called with an empty JSON
                // array.
                val files: Array<File> = if (reportDir == null) {
                    arrayOf()
                } else {
                    reportDir.listFiles(com.facebook.internal.instrument.errorreport.c())
                }
                val arrayList = ArrayList<com.facebook.internal.instrument.errorreport.a>()
                for (file in files) {
                    val report = com.facebook.internal.instrument.errorreport.a()
                    val name = file.name
                    report.a = name
                    val json = androidx.appcompat.content.res.a.P(name)
                    if (json != null) {
                        report.c = json.optLong("timestamp", 0L)
                        report.b = json.optString("error_message", null)
                    }
                    // A report is kept only with both fields non-null; a null JSON leaves them
                    // unassigned here, and optString with a null fallback gives null when
                    // error_message is absent.
                    if (report.b != null && report.c != null) {
                        arrayList.add(report)
                    }
                }
                arrayList.sortWith(com.facebook.internal.instrument.errorreport.b())
                val jsonArray = JSONArray()
                var i = 0
                // Only the first 1000 sorted reports are written; with 1500 reports, indices 0 to
                // 999 go into the array.
                while (i < arrayList.size && i < 1000) {
                    jsonArray.put(arrayList[i])
                    i++
                }
                // The callback gets the full sorted list, not only the capped entries in the
                // array.
                androidx.appcompat.content.res.a.T(
                    "error_reports",
                    jsonArray,
                    com.facebook.internal.instrument.a(arrayList, 1)
                )
            }
        }
    }

    override fun extract(context: Any): String {
        return FirebaseCommonRegistrar.d(context as Context)
    }
}
