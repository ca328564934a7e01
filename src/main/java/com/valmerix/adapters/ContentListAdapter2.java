/*
 * Binds a caller-supplied list of Content items to a RecyclerView with the recommendation row
 * layout, showing only each item's title. A tap gives the listener the holder's adapter position,
 * read at tap time.
 */
package com.valmerix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.class6.R;
import com.valmerix.datamodels.Content;
import com.valmerix.listener.OnItemClickListener;

import java.util.List;

/**
 * A list of documents and videos, a row each with its title; a tap reports the row's position.
 */
public class ContentListAdapter2 extends RecyclerView.Adapter<ContentListAdapter2.ContentViewHolder> {

    private final Context context;
    private final List<Content> contents;
    private final OnItemClickListener listener;

    /**
     * @param showCourse a flag the callers pass (false on the streak screen); the row has no
     *                   variant for it in this version
     */
    public ContentListAdapter2(Context context, List<Content> contents, boolean showCourse, OnItemClickListener listener) {
        this.context = context;
        this.contents = contents;
        this.listener = listener;
    }

    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated through the adapter's own context, with the parent used only for layout params;
        // RecyclerView attaches the view.
        View view = LayoutInflater.from(context).inflate(R.layout.item_recommendation, parent, false);
        return new ContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContentViewHolder holder, int position) {
        Content content = contents.get(position);
        holder.titleText.setText(content.getTitle());
        // Reading the position at tap time keeps it correct after items above this row are
        // inserted or removed; it is NO_POSITION (-1) while the row is being removed.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no binding happens until contents are supplied.
        return contents == null ? 0 : contents.size();
    }

    static class ContentViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;

        ContentViewHolder(View itemView) {
            super(itemView);
            // The row layout must contain tvItemTitle; TestListAdapter depends on the same layout
            // and id.
            titleText = itemView.findViewById(R.id.tvItemTitle);
        }
    }
}
