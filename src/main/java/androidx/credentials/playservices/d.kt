/*
 * Runs one of nine fixed actions on mValue, chosen by mType in run(), so callers such as c can
 * queue it as a Runnable. Every branch casts mValue to the type it needs, so each mType must be
 * paired with a matching value or run() throws ClassCastException. Branch 6 builds device details,
 * posts them with the given app id to the Graph API, and stores whether app indexing is enabled in
 * static fields of com.facebook.appevents.codeless.b.
 */
package androidx.credentials.playservices

import android.content.Context
import android.os.Build
import android.os.Bundle

import androidx.credentials.exceptions.GetCredentialProviderConfigurationException

import com.valmerix.activity.FiloActivityWebView
import com.valmerix.activity.SubCourseActivity__
import com.valmerix.activity.UnAttemptedTestListener
import com.facebook.GraphRequest
import com.facebook.s
import com.google.android.material.search.SearchView
import com.payu.custombrowser.Bank

import java.util.Locale

import org.json.JSONArray

class d(
    @JvmField val mValue: Any,
    @JvmField val mType: Int
) : Runnable {

    override fun run() {
        when (mType) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                (mValue as androidx.credentials.m<*, Exception>).a(GetCredentialProviderConfigurationException("getCredentialAsync no provider dependencies found - please ensure the desired provider dependencies are added"))
            }

            1 -> {
                val context = mValue as Context
                val executor = androidx.credentials.j()
                val diagnostics = androidx.profileinstaller.g.a
                // Passes the context, a new androidx.credentials.j, the static g.a and false to
                // g.b; c's branch 2 runs this on its own worker thread.
                androidx.profileinstaller.g.b(context, executor, diagnostics, false)
            }

            2 -> {
                val webInterface = mValue as FiloActivityWebView.WebAppInterface
                webInterface.activity.finish()
            }

            3 -> {
                val subCourseActivity = mValue as SubCourseActivity__
                subCourseActivity.loadContent(subCourseActivity.pendingContent)
            }

            4 -> {
                val activity = (mValue as UnAttemptedTestListener).activity
                activity.fetchTests(activity.courseId, activity.pageNumber.toString())
            }

            5 -> {
                (mValue as androidx.appcompat.app.g).dismiss()
            }

            6 -> {
                val appId = mValue as String
                // Nothing runs when crashshield.a.b returns true for codeless.b; any throwable
                // inside goes to crashshield.a.a instead of escaping run().
                if (!com.facebook.internal.instrument.crashshield.a.b(com.facebook.appevents.codeless.b::class.java)) {
                    try {
                        val bundle = Bundle()
                        val identifiers = com.facebook.internal.b.a(com.facebook.m.a())
                        // extinfo holds five strings in fixed order: model, identifier, "0", a "1"
                        // or "0" flag from e.c(), and the locale. With model "X1", no identifier,
                        // a false flag and English in the US it reads ["X1","","0","0","en_US"].
                        val jsonArray = JSONArray()
                        val model = Build.MODEL
                        jsonArray.put(model ?: "")
                        // Whether the identifier object or its value is missing, the slot becomes
                        // an empty string, so later positions never shift.
                        if (identifiers?.a() != null) {
                            jsonArray.put(identifiers.a())
                        } else {
                            jsonArray.put("")
                        }
                        jsonArray.put("0")
                        jsonArray.put(if (com.facebook.appevents.internal.e.c()) "1" else "0")
                        var locale: Locale? = null
                        try {
                            locale = com.facebook.m.a().resources.configuration.locale
                        } catch (e: Exception) {
                            // falls back to the default locale below
                        }
                        // A null locale or a failed read both fall back to the JVM default locale.
                        val deviceLocale: Locale = locale ?: Locale.getDefault()
                        jsonArray.put(deviceLocale.language + "_" + deviceLocale.country)
                        val extInfo = jsonArray.toString()
                        bundle.putString("device_session_id", com.facebook.appevents.codeless.b.a())
                        bundle.putString("extinfo", extInfo)
                        // With appId "123" the path becomes "123/app_indexing_session".
                        val path = String.format(Locale.US, "%s/app_indexing_session", appId)
                        // Asks the Graph API whether app indexing is enabled
                        val jsonObject = GraphRequest(null, path, bundle, s.POST, null).c().b_4
                        val indexingEnabled = com.facebook.appevents.codeless.b.g
                        // A null response, or one without is_app_indexing_enabled, counts as
                        // disabled.
                        indexingEnabled.set(jsonObject != null && jsonObject.optBoolean("is_app_indexing_enabled", false))
                        if (!indexingEnabled.get()) {
                            com.facebook.appevents.codeless.b.e = null
                        } else {
                            val manager = com.facebook.appevents.codeless.b.d
                            manager?.c()
                        }
                        // Reset after either outcome, but a throwable above skips this line.
                        com.facebook.appevents.codeless.b.h = false
                    } catch (th: Throwable) {
                        com.facebook.internal.instrument.crashshield.a.a(th, com.facebook.appevents.codeless.b::class.java)
                    }
                }
            }

            7 -> {
                (mValue as SearchView).i()
            }

            else -> {
                // Every mType outside 0 to 7 treats mValue as a Bank and passes it to the static
                // Bank.w.
                Bank.w(mValue as Bank)
            }
        }
    }
}
