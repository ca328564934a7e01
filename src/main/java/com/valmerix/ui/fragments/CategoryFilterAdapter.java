/*
 * Binds one text row per entry of a string array. A tap reaches the listener with the row's
 * current position, the array resource id given at construction and that row's string. The array
 * is held as given and never changed here, so the item count stays fixed.
 */
package com.valmerix.ui.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.class6.R;

/**
 * The category filter of the analysis screen: a row a category hierarchy from an array resource;
 * a tap reports the row's position, the array resource and the row's hierarchy.
 */
public class CategoryFilterAdapter extends RecyclerView.Adapter<CategoryFilterAdapter.CategoryViewHolder> {

    public interface CategorySelectListener {
        void onCategoryClick(int position, int listResource, String hierarchies);
    }

    private final int listResource;
    private final String[] hierarchies;
    private final CategorySelectListener listener;

    public CategoryFilterAdapter(int listResource, String[] hierarchies, CategorySelectListener listener) {
        this.listResource = listResource;
        this.hierarchies = hierarchies;
        this.listener = listener;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_analysis_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        holder.nameText.setText(hierarchies[position]);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when tapped, not captured at bind time, so a reused holder
            // reports the row it now shows; it is RecyclerView.NO_POSITION, -1, for a row no
            // longer in the adapter.
            int at = holder.getAdapterPosition();
            listener.onCategoryClick(at, listResource, hierarchies[at]);
        });
    }

    @Override
    public int getItemCount() {
        return hierarchies.length;
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;

        CategoryViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvFilterName);
        }
    }
}
