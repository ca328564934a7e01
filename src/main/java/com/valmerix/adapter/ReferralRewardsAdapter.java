/*
 * Shows caller-owned Reason entries in a RecyclerView, each row a TextView built in code with the
 * reason's icon at its start and its text beside it.
 */
package com.valmerix.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.datamodels.Reason;

import java.util.ArrayList;

/**
 * The referral rewards list: one icon and text a row.
 */
public class ReferralRewardsAdapter extends RecyclerView.Adapter<ReferralRewardsAdapter.Holder> {

    private final Context context;
    private final ArrayList<Reason> reasons;

    public ReferralRewardsAdapter(Context context, ArrayList<Reason> reasons) {
        this.context = context;
        this.reasons = reasons;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        // The gap between icon and text is 16 pixels.
        row.setCompoundDrawablePadding(16);
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Reason reason = reasons.get(position);
        holder.text.setText(reason.getText());
        // The relative variant places the icon at the start edge, which is the right side in
        // right-to-left layouts; the zeros leave the other sides empty, and an icon of 0 shows no
        // icon.
        holder.text.setCompoundDrawablesRelativeWithIntrinsicBounds(reason.getIcon(), 0, 0, 0);
    }

    @Override
    public int getItemCount() {
        return reasons.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
