/*
 * Runs one of eleven unrelated deferred actions chosen by the type code fixed at construction.
 * Each case casts target to the type it needs, so a mismatched target fails with
 * ClassCastException inside run. Cases either forward to a method on the target or act on it
 * directly: clearing a one-shot runnable, reporting a credential error, showing or skipping a
 * home-screen offer sheet, restoring view state, or starting an animation. Any type outside 0 to 9
 * falls to the Bank case.
 */
package androidx.activity

import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.credentials.exceptions.publickeycredential.CreatePublicKeyCredentialDomException
import androidx.credentials.playservices.controllers.CreatePublicKeyCredential.CredentialProviderCreatePublicKeyCredentialController
import androidx.fragment.app.Fragment
import com.valmerix.Course.ClickHandler
import com.valmerix.activity.ContentDisplayActivity
import com.valmerix.databinding.ItemCardBinding
import com.valmerix.databinding.SpecialOfferSheetBinding
import com.valmerix.home.HomeActivity
import com.valmerix.util.HomeConfig
import com.facebook.GraphRequest
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.payu.custombrowser.Bank

class k(target: Any?, type: Int) : Runnable {
    @JvmField
    val type: Int = type

    @JvmField
    val target: Any? = target

    /**
     * The two Long arguments are ignored; this form always wraps the callback with type 7, which
     * only calls its a().
     */
    constructor(callback: GraphRequest.f, current: Long, total: Long) : this(callback, 7)

    override fun run() {
        when (type) {
            0 -> {
                val executor = target as ComponentActivity.f
                val runnable = executor.b
                // The runnable runs at most once, since b is cleared afterward and a second run
                // finds null; if run() throws, b stays set.
                if (runnable != null) {
                    runnable.run()
                    executor.b = null
                }
                return
            }
            // The exception always carries the same fixed message and a domerrors.m() error.
            1 -> {
                (target as CredentialProviderCreatePublicKeyCredentialController).f.a(
                    CreatePublicKeyCredentialDomException(
                        androidx.credentials.exceptions.domerrors.m(),
                        "Upon handling create public key credential response, fido module giving null bytes indicating internal error"
                    )
                )
                return
            }
            2 -> {
                Fragment.d(target as Fragment)
                return
            }
            3 -> {
                ContentDisplayActivity.onDelayedAction(target as ContentDisplayActivity)
                return
            }
            4 -> {
                // Shows the special offer sheet once when both prices are known, otherwise marks the banners as handled
                val homeActivity = target as HomeActivity
                // Both stored prices must be non-empty; if either is empty, control drops to the
                // flag writes after this block.
                if (!TextUtils.isEmpty(homeActivity.getAppData().defaultPreferences!!.getString("showingprice", ""))) {
                    if (!TextUtils.isEmpty(homeActivity.getAppData().defaultPreferences!!.getString("priceAfterEmoneyApply", ""))) {
                        // offerPopupState is set before the sheet shows, so once it has been
                        // shown, later runs with both prices go straight to the return without
                        // touching the flags.
                        if (HomeActivity.offerPopupState == null) {
                            try {
                                val binding = SpecialOfferSheetBinding.inflate(homeActivity.layoutInflater)
                                val oldPrice = binding.tvOldPrice as TextView
                                val dialog = BottomSheetDialog(homeActivity)
                                dialog.setContentView(binding.rootLayout as ConstraintLayout)
                                dialog.setCancelable(true)
                                homeActivity.getAppData().firebaseAnalytics
                                    .logEvent("half_screen_pop_Special_offer_view", null)
                                val catNameEnrolled = homeActivity.getAppData().catNameEnrolled!!
                                val title = binding.tvTitle as TextView
                                // Names longer than 8 characters get a line break before the
                                // category; a 9-letter name such as "Marketing" takes this first
                                // format.
                                if (catNameEnrolled.length > 8) {
                                    title.setText(
                                        String.format(
                                            "Unlock %s+ courses of\n %s at",
                                            homeActivity.getAppData().includedCourseSize,
                                            homeActivity.getAppData().catNameEnrolled
                                        )
                                    )
                                } else {
                                    title.setText(
                                        String.format(
                                            "Unlock %s+ courses of %s at",
                                            homeActivity.getAppData().includedCourseSize,
                                            homeActivity.getAppData().catNameEnrolled
                                        )
                                    )
                                }
                                oldPrice.setText(homeActivity.getAppData().defaultPreferences!!.getString("showingprice", ""))
                                (binding.tvNewPrice as TextView).setText(
                                    homeActivity.getAppData().defaultPreferences!!.getString("priceAfterEmoneyApply", "")
                                )
                                // Combining with or adds the strike-through bit while keeping the
                                // view's other paint flags.
                                oldPrice.paintFlags = oldPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                                binding.btnAction.setOnClickListener(ClickHandler(6, homeActivity, dialog))
                                // The state, the flags and the sheet are written or shown only
                                // while the host is neither finishing nor destroyed; otherwise
                                // nothing is recorded and a later run can try again.
                                if (!homeActivity.hostActivity!!.isFinishing && !homeActivity.hostActivity!!.isDestroyed) {
                                    HomeActivity.offerPopupState = HomeConfig.INFINITY
                                    homeActivity.getAppData().defaultPreferences!!.edit().putBoolean("fullBAnnerOneViewed", true).apply()
                                    homeActivity.getAppData().defaultPreferences!!.edit().putBoolean("banner_special_offer", false).apply()
                                    homeActivity.getAppData().defaultPreferences!!.edit().putBoolean("banner_coupon_unlock", false).apply()
                                    dialog.show()
                                }
                            } catch (exc: Exception) {
                                // An exception before the state is set leaves offerPopupState
                                // null, so a later run may build the sheet again.
                                exc.printStackTrace()
                            }
                        }
                        return
                    }
                }
                // Each flag is written through its own editor and apply(), which saves
                // asynchronously.
                homeActivity.getAppData().defaultPreferences!!.edit().putBoolean("fullBAnnerOneViewed", true).apply()
                homeActivity.getAppData().defaultPreferences!!.edit().putBoolean("banner_special_offer", false).apply()
                homeActivity.getAppData().defaultPreferences!!.edit().putBoolean("banner_coupon_unlock", false).apply()
                return
            }
            5 -> {
                val view = target as View
                view.isClickable = true
                view.isEnabled = true
                return
            }
            // INVISIBLE hides the overlay but keeps its layout space, unlike GONE.
            6 -> {
                (target as ItemCardBinding).overlay.visibility = View.INVISIBLE
                return
            }
            7 -> {
                (target as GraphRequest.f).a()
                return
            }
            8 -> {
                val indexer = target as com.facebook.appevents.codeless.c
                // b() is skipped when a.b reports true for the class; any throwable from it goes
                // to a.a instead of propagating out of run.
                if (!com.facebook.internal.instrument.crashshield.a.b(com.facebook.appevents.codeless.c::class.java)) {
                    try {
                        indexer.b()
                    } catch (th: Throwable) {
                        com.facebook.internal.instrument.crashshield.a.a(th, com.facebook.appevents.codeless.c::class.java)
                    }
                }
                return
            }
            9 -> {
                val helper = target as com.google.android.material.search.n
                val view = helper.c
                // The view is first offset downward by its own height, e.g. 300 px for a
                // 300-pixel-tall view, before the animator set from h(true) starts with the
                // listener attached.
                view.translationY = view.height.toFloat()
                val animatorSet = helper.h(true)
                animatorSet.addListener(com.google.android.material.search.l(helper))
                animatorSet.start()
                return
            }
            else -> {
                Bank.J(target as Bank)
                return
            }
        }
    }
}
