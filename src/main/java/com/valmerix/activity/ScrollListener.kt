package com.valmerix.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ScrollListener(
    val activity: HeaderSingleViewActivity
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Only downward scrolls (dy > 0) act on the header. Upward and zero scrolls do nothing.
        if (dy > 0) {
            activity.headerView.v()
            activity.headerView.D()
            activity.headerView.R0()
        }
    }

    /**
     * Callback method to be invoked when RecyclerView's scroll state changes.
     *
     * @param recyclerView The RecyclerView whose scroll state has changed.
     * @param newState     The updated scroll state. One of [.SCROLL_STATE_IDLE],
     * [.SCROLL_STATE_DRAGGING] or [.SCROLL_STATE_SETTLING].
     */
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        try {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // The view is at the bottom when scrollY equals child height minus viewport
                // height, e.g. 2400 - 1800 = 600. The test is exact equality, so stopping one
                // pixel short loads nothing.
                if (activity.binding.scrollView.getChildAt(0).height - activity.binding.scrollView.height == activity.binding.scrollView.scrollY) {
                    // isLoading is set before the request starts, so repeated idle events at the
                    // bottom do not start a second load.
                    if (activity.hasMore && !activity.isLoading) {
                        activity.binding.loadMoreLayout.visibility = View.GONE
                        activity.isLoading = true
                        // The next page is keyed on the last loaded sub-course. A null or empty
                        // list throws here, and the catch below prints it.
                        activity.subCourseId = activity.subCourseList!![activity.subCourseList!!.size - 1].subCourseId
                        activity.binding.progressBar.visibility = View.VISIBLE
                        // The contentType match ignores case.
                        if (activity.contentType.equals("DOC", ignoreCase = true))
                            activity.loadDocs(activity.catId)
                        else if (activity.contentType.equals(
                                "DOCVIDEO",
                                ignoreCase = true
                            )
                        ) activity.loadDocVideos(activity.catId)
                        else if (activity.contentType.equals(
                                "VIDEO",
                                ignoreCase = true
                            )
                        ) activity.loadVideos(activity.catId)
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
