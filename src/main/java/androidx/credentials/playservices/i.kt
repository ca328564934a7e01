/*
 * Routes callbacks from several interfaces to one stored source object, and each override casts
 * source to the one type it needs. For item clicks, kind picks the target: 2 for the learn subject
 * filter, anything else for the popular tests list. The largest method, a, loads a file into named
 * float tensors and renames the tensors through b.m_2. It then builds a model from them and, for
 * each entry in source, either gives a rule file straight to a callback or passes it to internal.h
 * first. If any stage yields null, the later stages are skipped.
 */
package androidx.credentials.playservices

import android.view.View
import com.valmerix.ColorRes
import com.valmerix.DrawableRes
import com.valmerix.callback.ItemClickListener
import com.valmerix.commondialog.CommonDialog
import com.valmerix.fragment.AttemptedTestFragment
import com.valmerix.fragment.LearnFragmentNew
import com.valmerix.fragment.TestsFragment
import com.valmerix.signin_signup.ui.SignInDialogHandler
import com.valmerix.ui.fragments.ContactSupportSheet
import com.valmerix.util.CommonUtil
import com.facebook.internal.C
import com.facebook.login.LoginClient
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.material.search.SearchBar
import com.hbb20.CountryCodePicker
import io.reactivex.rxjava3.functions.n
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Arrays
import java.util.HashMap
import java.util.concurrent.TimeoutException
import org.json.JSONObject

class i(
    val source: Any,
    val kind: Int,
) : OnFailureListener, n<Any?, Any?>, ItemClickListener, CommonDialog.ButtonClickListener, CountryCodePicker.k,
    com.facebook.appevents.internal.h.a, LoginClient.c, C.a,
    androidx.core.view.accessibility.b {
    override fun apply(t: Any?): Any =
        with(source as AttemptedTestFragment) {
            val throwable = t as Throwable
            // The progress bar is touched only while isAdded is true.
            if (isAdded) {
                binding.progressBar.setVisibility(View.GONE)
            }
            // A TimeoutException becomes the result of d.f with a fixed message; any other
            // throwable is passed on through n.error.
            if (throwable is TimeoutException) {
                androidx.appcompat.view.menu.d.f("API request timed out")
            } else {
                io.reactivex.rxjava3.core.n.error<Any>(throwable)
            }
        }

    override fun onButtonClick() {
        with(source as SignInDialogHandler) {
            // Pressing the dialog button finishes the activity held by the sign-in handler.
            activity.finish()
        }
    }

    override fun f(isValid: Boolean) {
        with(source as ContactSupportSheet) {
            // Valid input gets the blue style with white_black text; invalid input gets the grey
            // style with white_only text.
            if (isValid) {
                binding!!.btnSubmit.setTextColor(androidx.core.content.a.getColor(requireActivity(), ColorRes.white_black))
                binding!!.btnSubmit.setBackgroundResource(DrawableRes.btn_common_rounded_corner_blue_4)
            } else {
                binding!!.btnSubmit.setTextColor(androidx.core.content.a.getColor(requireActivity(), ColorRes.white_only))
                binding!!.btnSubmit.setBackgroundResource(DrawableRes.btn_common_rounded_corner_grey_4)
            }
        }
    }

    override fun onFailure(e: Exception) {
        var errorType = "GET_NO_CREDENTIALS"
        // This uses the same status-code mapping as the get-sign-in-intent failure handler; only
        // the message prefix differs.
        if (e is ApiException && androidx.credentials.playservices.controllers.a.b_4.contains(e.statusCode)) {
            errorType = "GET_INTERRUPTED"
        }
        with(source as HiddenActivity) {
            a(
                a_4!!,
                errorType,
                "During begin sign in, failure response from one tap: " + e.message,
            )
        }
    }

    override fun onItemClick(
        position: Int,
        view: View?,
    ) {
        when (kind) {
            2 ->
                with(source as LearnFragmentNew) {
                    // The clicked index is applied at once, with no fade or delayed runnable.
                    selectedSubjectPosition = position
                    onSubjectSelected(selectedSubjectPosition)
                }
            else -> {
                with(source as TestsFragment) {
                    firebaseAnalytics.logEvent("LearnScr_headerTestScr_popular_click", null)
                    // Clicks are ignored when popularTests is empty or position is -1. Other
                    // positions are not range-checked.
                    if (popularTests.size != 0) {
                        if (position != -1) {
                            val test = popularTests[position]
                            CommonUtil.startTest(mContext, test.getId(), "", test.getTitle())
                            return
                        }
                        return
                    }
                }
            }
        }
    }

    override fun onTouchExplorationStateChanged(enabled: Boolean) {
        with(source as SearchBar) {
            // The search bar is focusable in touch mode exactly while touch exploration is
            // enabled.
            isFocusableInTouchMode = enabled
            Unit
        }
    }

    override fun a(file: File) {
        @Suppress("UNCHECKED_CAST")
        val slaves = source as List<com.facebook.appevents.ml.c.b>
        // Layout: 4-byte little-endian JSON length, JSON of tensor shapes, then the float data in key order.
        val hashMap: HashMap<String, com.facebook.appevents.ml.a>? =
            if (!com.facebook.internal.instrument.crashshield.a.b(com.facebook.appevents.ml.e::class.java)) {
                // Parsing runs only when crashshield.a.b returns false for class e. Otherwise
                // hashMap is null and the method does nothing more.
                try {
                    run parse@{
                        val fileInputStream = FileInputStream(file)
                        // available() serves as the file length, and the whole file is read into
                        // memory before any header check.
                        val available = fileInputStream.available()
                        val dataInputStream = DataInputStream(fileInputStream)
                        val bytes = ByteArray(available)
                        dataInputStream.readFully(bytes)
                        dataInputStream.close()
                        // A file shorter than 4 bytes, or a JSON length that reaches past the end,
                        // yields null. A negative length passes the second check, but then the
                        // String constructor throws, and the catch turns that into null.
                        if (available >= 4) {
                            val header = ByteBuffer.wrap(bytes, 0, 4)
                            header.order(ByteOrder.LITTLE_ENDIAN)
                            val jsonLength = header.getInt()
                            var offset = jsonLength + 4
                            if (available >= offset) {
                                val jsonObject = JSONObject(String(bytes, 4, jsonLength, Charsets.UTF_8))
                                val names = jsonObject.names()
                                val length = names!!.length()
                                val keys = arrayOfNulls<String>(length)
                                for (index in 0 until length) {
                                    keys[index] = names.getString(index)
                                }
                                // Sorting fixes the order in which tensor data is consumed,
                                // whatever order the JSON object lists its names in.
                                if (length > 1) {
                                    Arrays.sort(keys)
                                }
                                val weights = HashMap<String, com.facebook.appevents.ml.a>()
                                var keyIndex = 0
                                while (keyIndex < length) {
                                    val key = keys[keyIndex]
                                    keyIndex++
                                    if (key == null) {
                                        continue
                                    } else {
                                        val dims = jsonObject.getJSONArray(key)
                                        val dimCount = dims.length()
                                        val shape = IntArray(dimCount)
                                        var size = 1
                                        // Worked example: shape [2, 3] gives size 6 and 24 bytes.
                                        // With a 20-byte JSON block, this tensor starts at offset
                                        // 24 and the next one at 48.
                                        for (dim in 0 until dimCount) {
                                            val value = dims.getInt(dim)
                                            shape[dim] = value
                                            size *= value
                                        }
                                        val byteCount = size * 4
                                        // If the data for any tensor runs short, everything parsed
                                        // so far is dropped and the whole file yields null.
                                        if (offset + byteCount > available) {
                                            return@parse null
                                        }
                                        val buffer = ByteBuffer.wrap(bytes, offset, byteCount)
                                        buffer.order(ByteOrder.LITTLE_ENDIAN)
                                        val tensor = com.facebook.appevents.ml.a(shape)
                                        buffer.asFloatBuffer().get(tensor.c, 0, size)
                                        weights[key] = tensor
                                        offset += byteCount
                                    }
                                }
                                // Any bytes after the last tensor are ignored.
                                return@parse weights
                            }
                        }
                        null
                    }
                } catch (e: Exception) {
                    // Any Exception, including malformed JSON, gives null. Other Throwables are
                    // first reported through crashshield.a.a and then also give null.
                    null
                } catch (th: Throwable) {
                    com.facebook.internal.instrument.crashshield.a.a(th, com.facebook.appevents.ml.e::class.java)
                    null
                }
            } else {
                null
            }

        val mappedWeights: HashMap<String, com.facebook.appevents.ml.a>?
        if (hashMap == null) {
            mappedWeights = null
        } else {
            val map: Map<String, String?>? =
                if (!com.facebook.internal.instrument.crashshield.a.b(com.facebook.appevents.ml.b::class.java)) {
                    try {
                        // The rename map b.m_2 is read under the same crashshield guard used for
                        // parsing.
                        com.facebook.appevents.ml.b.m_2
                    } catch (th: Throwable) {
                        com.facebook.internal.instrument.crashshield.a.a(th, com.facebook.appevents.ml.b::class.java)
                        null
                    }
                } else {
                    null
                }

            mappedWeights =
                run remap@{
                    val renamed = HashMap<String, com.facebook.appevents.ml.a>()
                    for ((key, value) in hashMap.entries) {
                        // A key found in the map takes its mapped name, and a null mapped name
                        // abandons the whole remap. Keys not in the map keep their own name. When
                        // two keys end up with the same name, the later one in iteration order
                        // wins. map must be non-null here, or the !! throws.
                        val newKey = if (map!!.containsKey(key)) map[key] ?: return@remap null else key
                        renamed[newKey] = value
                    }
                    renamed
                }
        }
        var model: com.facebook.appevents.ml.b? = null
        if (mappedWeights != null) {
            model =
                try {
                    com.facebook.appevents.ml.b(mappedWeights)
                } catch (e2: Exception) {
                    // If the constructor throws, model stays null and no entry in slaves is
                    // processed.
                    null
                }
        }
        if (model != null) {
            for (slave in slaves) {
                // The rule file name joins a_4 and d, so values A and B give A_B_rule, placed
                // inside directory e.a().
                val fileName = "${slave.a_4}_${slave.d}_rule"
                val callback = androidx.fragment.app.c(slave, model)
                val ruleFile = File(com.facebook.appevents.ml.e.a(), fileName)
                // When c_3 is null or the file already exists, the file goes straight to the
                // callback. Otherwise c_3, the file and the callback are handed to internal.h,
                // which is executed with an empty argument array.
                if (slave.c_3 == null || ruleFile.exists()) {
                    callback.a(ruleFile)
                } else {
                    com.facebook.appevents.internal.h(slave.c_3!!, ruleFile, callback).execute(*arrayOfNulls<String>(0))
                }
            }
        }
    }
}
