/*
 * Routes callbacks from several interfaces to one stored source object. The value of kind matters
 * only for item clicks: 2 goes to the content display screen, 4 to the learn subject filter, 5 to
 * the tests list, and anything else to the plans purchase screen. Every other override ignores
 * kind and casts source to one fixed type, so using an h through the wrong interface throws
 * ClassCastException.
 */
package androidx.credentials.playservices

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.lifecycle.viewmodel.compose.SavedStateHandleSaverKt
import com.valmerix.activity.ContentDisplayActivity
import com.valmerix.callback.ItemClickListener
import com.valmerix.commondialog.CommonDialog
import com.valmerix.datamodels.BundleModel
import com.valmerix.fragment.LearnFragmentNew
import com.valmerix.fragment.SubjectFilterRunnable
import com.valmerix.fragment.TestsFragment
import com.valmerix.home.HomePagerAdapter
import com.valmerix.payment.ui.PaymentBaseActivity
import com.valmerix.payment.ui.PlansPurchaseFragment
import com.valmerix.signin_signup.ui.ForgotPasswordActivity
import com.valmerix.util.CommonUtil
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.tabs.TabLayout
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class h(
    val source: Any,
    val kind: Int,
) : OnSuccessListener<Any?>, ReadOnlyProperty<Any?, Any?>, ItemClickListener, com.google.android.material.tabs.f.b,
    CommonDialog.ButtonClickListener {
    /**
     * A read of the delegated property forwards source, the owning object and the property to
     * SavedStateHandleSaverKt.b.
     */
    override fun getValue(
        thisRef: Any?,
        property: KProperty<*>,
    ): Any? = SavedStateHandleSaverKt.b(source, thisRef, property)

    override fun onButtonClick() {
        with(source as ForgotPasswordActivity.ResetPasswordCallback.SuccessHandler) {
            // Pressing the dialog button calls finish() on outer.outer, two levels out from the
            // success handler.
            outer.outer.finish()
        }
    }

    override fun f(
        tab: TabLayout.g,
        position: Int,
    ) {
        // tabTitles must hold a String at every tab position, or the cast fails.
        tab.c((source as HomePagerAdapter).tabTitles[position] as String)
    }

    /**
     * source must be a one-argument Kotlin function, and the success result is passed straight to
     * it.
     */
    override fun onSuccess(result: Any?) = (source as (Any?) -> Unit).invoke(result)

    override fun onItemClick(
        position: Int,
        view: View?,
    ) {
        when (kind) {
            2 ->
                ContentDisplayActivity.handleItemClick(source as ContentDisplayActivity, view, position)
            4 ->
                with(source as LearnFragmentNew) {
                    getAnalyticsManager().firebaseAnalytics.logEvent("LearnScr_myCourse_subFltr_click", null)

                    // A non-negative position animates the switch. A negative position instead
                    // re-applies the adapter's current selection, with no delay or fade.
                    if (position >= 0) {
                        // The old selection is read before the runnable is posted, so the runnable
                        // receives both the old and the new index.
                        val previousPosition = subjectFilterAdapter!!.selectedPosition
                        val animationSet = AnimatorSet()
                        // The fades run only on API 33 and below. On newer releases the delayed
                        // runnable still changes the filter, but without any alpha animation.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
                            ObjectAnimator.ofFloat(getBinding().subjectFilterLayout.contentView, "alpha", 1.0f, 0.0f).apply {
                                duration = 100
                                interpolator = AccelerateDecelerateInterpolator()

                                animationSet.play(this)
                                animationSet.start()
                            }
                        }

                        // The 120 ms delay falls after the 100 ms fade-out has finished and
                        // matches the fade-in's startDelay, so the content changes while alpha is
                        // 0.
                        Handler(Looper.getMainLooper()).postDelayed(SubjectFilterRunnable(this, previousPosition, position), 120)
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
                            // The fade-in runs from 120 ms to 270 ms after the click.
                            ObjectAnimator.ofFloat(getBinding().subjectFilterLayout.contentView, "alpha", 0.0f, 1.0f).apply {
                                startDelay = 120
                                duration = 150
                                interpolator = AccelerateDecelerateInterpolator()
                                animationSet.play(this)

                                animationSet.start()
                            }
                        }
                    } else {
                        subjectFilterAdapter!!.selectedPosition.let {
                            selectedSubjectPosition = it
                            onSubjectSelected(selectedSubjectPosition)
                        }
                    }
                }
            5 -> {
                with(source as TestsFragment) {
                    val test = testList.get(position)
                    CommonUtil.startTest(mContext, test.getId(), "", test.getTitle())
                }
            }
            else ->
                with(source as PlansPurchaseFragment) {
                    val bundle = Bundle()
                    bundle.putString("catId", getPlansViewModel().catId)
                    bundle.putString("catName", getPlansViewModel().catName)
                    // bundleId is held as a string; a non-numeric value makes parseInt throw
                    // NumberFormatException.
                    bundle.putInt("bundleId", Integer.parseInt((bundleList[position] as BundleModel).bundleId))
                    bundle.putString("courseId", "0")

                    val intent = Intent(requireActivity(), PaymentBaseActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                    // The hosting activity finishes after starting payment, so Back from
                    // PaymentBaseActivity does not return to it.
                    requireActivity().finish()
                }
        }
    }
}
