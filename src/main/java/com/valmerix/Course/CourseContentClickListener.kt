/*
 * Opens a content item tapped in the course activity's list. With no network it hands the activity
 * to a helper and opens nothing. Otherwise it logs the click and packs the item's id and type, the
 * source labels, the bundle id and the infinity flag into a Bundle. It then starts a document
 * viewer or a general display screen, chosen by the content type.
 */
package com.valmerix.Course

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.valmerix.activity.ContentDisplayActivity
import com.valmerix.callback.ItemClickListener
import com.valmerix.contentLearn.DocViewerActivity
import com.valmerix.util.CommonUtil

class CourseContentClickListener(val activity: CourseActivity) : ItemClickListener {

    override fun onItemClick(position: Int, v: View) {
        if (!CommonUtil.isNetworkAvailable(activity))
            androidx.compose.animation.core.d.O(activity)
        else if (position > -1 && position < activity.contentList!!.size) {
            val content = activity.contentList?.get(position)
            CommonUtil.logContentEvent(
                activity.getActivity(),
                "Course Screen raise demand",
                content?.getType() ?: ""
            )
            val bundle = Bundle()
            bundle.putLong("conId", content?.getConId() ?: 0)
            bundle.putString("contentType", content?.getType())
            bundle.putString("click_src", "Course Screen raise demand")
            bundle.putString("click_src_name", "Course")
            bundle.putInt("bundleId", activity.bundleId)
            // If the infinity LiveData has no value yet, true is sent.
            bundle.putBoolean("isInfinity", activity.getViewModel().isInfinity.value ?: true)
            // Types "t" and "p", in any case, open DocViewerActivity. Every other type, including
            // a null type, opens ContentDisplayActivity.
            val intent: Intent = if ("t".equals(content?.getType(), ignoreCase = true) ||
                "p".equals(content?.getType(), ignoreCase = true)
            )
                Intent(activity.getActivity(), DocViewerActivity::class.java)
            else
                Intent(activity.getActivity(), ContentDisplayActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }
    }
}
