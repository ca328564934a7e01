/*
 * Binds a list of tests to a RecyclerView with the same recommendation row and title id as
 * ContentListAdapter2, so the two lists look alike. Only each test's title is shown, and a tap
 * gives the listener the holder's adapter position, read at tap time.
 */
package com.valmerix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.class6.R;
import com.valmerix.datamodels.Test;
import com.valmerix.listener.OnItemClickListener;

import java.util.List;

/**
 * A list of tests, a row each with its title; a tap reports the row's position.
 */
public class TestListAdapter extends RecyclerView.Adapter<TestListAdapter.TestViewHolder> {

    private final Context context;
    private final List<Test> tests;
    private final OnItemClickListener listener;

    /**
     * @param showCourse   a flag the callers pass (false on the streak screen)
     * @param showAttempts a flag the callers pass (false on the streak screen); the row has no
     *                     variant for either in this version
     */
    public TestListAdapter(Context context, List<Test> tests, boolean showCourse, boolean showAttempts, OnItemClickListener listener) {
        this.context = context;
        this.tests = tests;
        this.listener = listener;
    }

    @Override
    public TestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated through the adapter's own context, with the parent used only for layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_recommendation, parent, false);
        return new TestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TestViewHolder holder, int position) {
        Test test = tests.get(position);
        holder.titleText.setText(test.getTitle());
        // A position read at tap time stays correct after inserts or removals; it is NO_POSITION
        // (-1) while the row is being removed.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no binding happens until tests are supplied.
        return tests == null ? 0 : tests.size();
    }

    static class TestViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;

        TestViewHolder(View itemView) {
            super(itemView);
            // item_recommendation must contain tvItemTitle, or this field is null and binding
            // fails.
            titleText = itemView.findViewById(R.id.tvItemTitle);
        }
    }
}
