/*
 * Decides after layout whether the profile description needs a "see more" control. Line count is
 * read from tvDescription inside a global layout callback because it is known only once the text
 * has been laid out. The activity's isFirstLayout flag is shared state: it must be true when the
 * callback fires, and it limits the work to one pass.
 */
package com.valmerix.ui.activities

import android.util.Log
import android.view.ViewTreeObserver
import androidx.compose.foundation.gestures.H
import androidx.compose.ui.semantics.j
import com.valmerix.databinding.ActivityNewCompProfileBinding

class SeeMoreLayoutListener(private val activity: NewCompProfileActivity) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Checked only once: a description longer than three lines is cut down and "see more" is shown
        if (activity.isFirstLayout) {
            // The flag is cleared first, so later layout passes skip this block. The listener
            // itself is not removed here.
            activity.isFirstLayout = false
            Log.d(
                "NewCompProfileActivity",
                "setProfileData: ....\$" + (activity.getBinding() as ActivityNewCompProfileBinding).tvDescription.lineCount
            )
                // This check is strictly greater than 3. A description laid out in 5 lines takes
                // this branch, and j.m is called with "maxLines" and 3. One of exactly 3 lines
                // takes the else branch.
                if ((activity.getBinding() as ActivityNewCompProfileBinding).tvDescription.lineCount > 3) {
                    H.A((activity.getBinding() as ActivityNewCompProfileBinding).tvSeeMore)
                    Log.d("NewCompProfileActivity", "onGlobalLayout: ,,,,,>3")
                    j.m((activity.getBinding() as ActivityNewCompProfileBinding).tvDescription, "maxLines", intArrayOf(3), 0L)
                } else {
                    H.s((activity.getBinding() as ActivityNewCompProfileBinding).tvSeeMore)
                    Log.d("NewCompProfileActivity", "onGlobalLayout: ----else")

                }
        }
    }

}
