/*
 * Shows course items in a RecyclerView through a ListAdapter, which diffs each submitted list by
 * item id and then by equality. Binding chooses the preview image, the type label and the duration
 * text from the item's contentType code ("c", "p", "t" or "v"). Clicking a card passes the item
 * and the holder's current position to the callback given at construction.
 */
package com.valmerix.adapterk

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.valmerix.class6.R
import com.valmerix.databinding.CourseItemBinding
import com.valmerix.datamodels.CourseItem
import com.valmerix.util.CommonUtil

/**
 * onItemClicked runs on the main thread for each card click and receives the item bound at that
 * moment and the holder's position.
 */
class CourseItemAdapter(
    val onItemClicked: (CourseItem, Int) -> Unit
) : ListAdapter<CourseItem, CourseItemAdapter.CourseItemViewHolder>(diffCallback) {

    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<CourseItem>() {
            // Identity is decided by id alone, so an item that keeps its id but changes other
            // fields is rebound in place rather than removed and inserted again; the content check
            // uses ==, which calls equals.
            override fun areItemsTheSame(oldItem: CourseItem, newItem: CourseItem) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: CourseItem, newItem: CourseItem) = oldItem == newItem
        }
    }

    inner class CourseItemViewHolder(val binding: CourseItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseItemViewHolder {
        /**
         * attachToParent is false because RecyclerView adds the view itself, but the parent is
         * still passed so the root's layout params are applied.
         */
        val binding = CourseItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CourseItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CourseItemViewHolder, position: Int) {
        val item = getItem(position)

        // The label is shown on every bind; each branch below sets its text and margins.
        holder.binding.tvContentType.visibility = View.VISIBLE
        // An unknown contentType matches no branch, so a recycled holder keeps the title, image,
        // label text and duration from whatever item it showed before.
        when (item.contentType) {
            "c" -> {
                holder.binding.tvTitle.text = item.title
                holder.binding.rlPreview.visibility = View.VISIBLE
                // Type "c" loads no image: the icon is filled with a plain colour and the preview
                // area is always visible.
                holder.binding.ivIconImage.setImageResource(R.color.colorPrimaryLight)
                holder.binding.tvContentType.setText(R.string.video)
                val params = holder.binding.tvContentType.layoutParams as ViewGroup.MarginLayoutParams
                // setMargins takes raw pixels, not dp; every branch gives the label a right margin
                // of 5 and the duration a left margin of 5.
                params.setMargins(0, 0, 5, 0)
                holder.binding.tvContentType.layoutParams = params
                // The duration is set to GONE when extra is empty because a recycled holder may
                // still have it visible from an earlier item.
                if (!TextUtils.isEmpty(item.extra)) {
                    holder.binding.tvDuration.visibility = View.VISIBLE
                    val durationParams = holder.binding.tvDuration.layoutParams as ViewGroup.MarginLayoutParams
                    durationParams.setMargins(5, 0, 0, 0)
                    holder.binding.tvDuration.layoutParams = durationParams
                    holder.binding.tvDuration.text = item.extra
                } else holder.binding.tvDuration.visibility = View.GONE
            }
            "p" -> {
                holder.binding.rlPreview.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(item.thumbUrl)) {
                    // A document thumbnail is loaded with mode "p" and false; without a thumbnail
                    // URL a fixed document icon is shown.
                    CommonUtil.loadRoundedImage(holder.binding.root.context, holder.binding.ivIconImage, item.thumbUrl, item.thumbUrl, "p", false)
                } else {
                    holder.binding.ivIconImage.setImageResource(R.drawable.ic_doc_get_started)
                }
                holder.binding.tvTitle.text = item.title
                holder.binding.tvContentType.setText(R.string.doc)
                val params = holder.binding.tvContentType.layoutParams as ViewGroup.MarginLayoutParams
                params.setMargins(0, 0, 5, 0)
                holder.binding.tvContentType.layoutParams = params
                if (!TextUtils.isEmpty(item.extra)) {
                    holder.binding.tvDuration.visibility = View.VISIBLE
                    val durationParams = holder.binding.tvDuration.layoutParams as ViewGroup.MarginLayoutParams
                    durationParams.setMargins(5, 0, 0, 0)
                    holder.binding.tvDuration.layoutParams = durationParams
                    // extra holds a page count as text, and the string comparison picks the word:
                    // "1" gives "1 page" and "12" gives "12 pages", while "01" would give "01
                    // pages".
                    if (item.extra == "1") holder.binding.tvDuration.text = "${item.extra} page"
                    else holder.binding.tvDuration.text = "${item.extra} pages"
                } else holder.binding.tvDuration.visibility = View.GONE
            }
            "t" -> {
                // Type "t" binds exactly like "p", with the same document label and page-count
                // text.
                holder.binding.rlPreview.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(item.thumbUrl)) {
                    CommonUtil.loadRoundedImage(holder.binding.root.context, holder.binding.ivIconImage, item.thumbUrl, item.thumbUrl, "p", false)
                } else {
                    holder.binding.ivIconImage.setImageResource(R.drawable.ic_doc_get_started)
                }
                holder.binding.tvTitle.text = item.title
                holder.binding.tvContentType.setText(R.string.doc)
                val params = holder.binding.tvContentType.layoutParams as ViewGroup.MarginLayoutParams
                params.setMargins(0, 0, 5, 0)
                holder.binding.tvContentType.layoutParams = params
                if (!TextUtils.isEmpty(item.extra)) {
                    holder.binding.tvDuration.visibility = View.VISIBLE
                    val durationParams = holder.binding.tvDuration.layoutParams as ViewGroup.MarginLayoutParams
                    durationParams.setMargins(5, 0, 0, 0)
                    holder.binding.tvDuration.layoutParams = durationParams
                    if (item.extra == "1") holder.binding.tvDuration.text = "${item.extra} page"
                    else holder.binding.tvDuration.text = "${item.extra} pages"
                } else holder.binding.tvDuration.visibility = View.GONE
            }
            "v" -> {
                holder.binding.tvTitle.text = item.title
                // The video image gets both the image URL and the thumbnail URL, with mode "v" and
                // true.
                CommonUtil.loadRoundedImage(holder.binding.root.context, holder.binding.ivIconImage, item.imageUrl, item.thumbUrl, "v", true)
                // The preview area is hidden only when both URLs are empty; if either one is
                // present it stays visible.
                if (TextUtils.isEmpty(item.imageUrl) && TextUtils.isEmpty(item.thumbUrl)) holder.binding.rlPreview.visibility = View.GONE
                else holder.binding.rlPreview.visibility = View.VISIBLE

                holder.binding.tvContentType.setText(R.string.video)
                val params = holder.binding.tvContentType.layoutParams as ViewGroup.MarginLayoutParams
                params.setMargins(0, 0, 5, 0)
                holder.binding.tvContentType.layoutParams = params
                if (!TextUtils.isEmpty(item.extra)) {
                    holder.binding.tvDuration.visibility = View.VISIBLE
                    val durationParams = holder.binding.tvDuration.layoutParams as ViewGroup.MarginLayoutParams
                    durationParams.setMargins(5, 0, 0, 0)
                    holder.binding.tvDuration.layoutParams = durationParams
                    holder.binding.tvDuration.text = item.extra
                } else holder.binding.tvDuration.visibility = View.GONE
            }
        }

        holder.binding.cardView.setOnClickListener {
            // A new listener replaces the old one on every bind, so it always reports this bind's
            // item, but it reads the position at click time, which can be RecyclerView.NO_POSITION
            // if the item has since been removed.
            onItemClicked(item, holder.adapterPosition)
        }
    }
}
