/*
 * Shows plain suggestion strings under a text field in a RecyclerView, one title row each, and
 * passes taps to the listener with the row's current position. The list is held by reference, so
 * the caller can replace its entries and notify the adapter as input changes.
 */
package com.valmerix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.listener.OnItemClickListener;
import com.valmerix.class6.R;

import java.util.ArrayList;

/**
 * The search suggestions under a text field: one title a row; a tap goes to the listener.
 */
public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.Holder> {

    private final Context context;
    private final ArrayList<String> titles;
    private final OnItemClickListener listener;

    public SuggestionAdapter(Context context, ArrayList<String> titles, OnItemClickListener listener) {
        this.context = context;
        this.titles = titles;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_title_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Each string is shown as it is; a null entry leaves its row blank.
        holder.title.setText(titles.get(position));
        // The position is read on tap, so it matches the list after updates; it is -1 while the
        // row is being removed.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvTitle);
        }
    }
}
