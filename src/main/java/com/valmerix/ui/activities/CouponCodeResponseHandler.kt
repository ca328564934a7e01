/*
 * Answers a GetUserSpecificCouponCode response by offering to share an invite text. The coupon
 * code comes from the activity's default shared preferences, not from the CouponCodeResponse
 * object. That code is combined with a fixed message through b.f and sent as a plain-text
 * ACTION_SEND intent via a chooser. If no stored code is found, a short error toast appears
 * instead.
 */
package com.valmerix.ui.activities

import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import androidx.compose.foundation.text.b
import com.valmerix.class6.R
import com.valmerix.datamodels.CouponCodeResponse
import com.valmerix.retrofit2.APIError
import com.valmerix.retrofit2.ResponseResolver

class CouponCodeResponseHandler(private val activity: NewCompProfileActivity) : ResponseResolver<CouponCodeResponse>(activity, "GetUserSpecificCouponCode") {

    override fun success(response: CouponCodeResponse) {
        // A stored code that is missing or empty skips sharing and shows the something_went_wrong
        // toast. TextUtils.isEmpty treats null as empty as well, so a null value takes this path
        // too.
        if (!TextUtils.isEmpty(activity.defaultSharedPref.getString("user_coupon_code", ""))) {
            Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(
                    Intent.EXTRA_TEXT,
                    b.f(
                        activity.defaultSharedPref,
                        "user_coupon_code",
                        "",
                        StringBuilder("Hey, I am using the StudyNest app for learning videos, tests & discussions. I am sure you would love it too! It will be fun together, just try it out: https://play.google.com/store/apps/details?id=com.example.studynest&referrer=")
                    )
                )
            }.let {
                // Wrapping the intent in createChooser asks the user to pick an app with the
                // "Share using" title each time, rather than going straight to a default handler.
                activity.startActivity(Intent.createChooser(it, "Share using"))
            }

        } else Toast.makeText(activity.baseContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
    }

    override fun failure(error: APIError) {
    }

}
