/*
 * Binds a caller-owned Coupon list to a RecyclerView, each row a padded plain TextView built in
 * code. A tap reports the holder's adapter position read at tap time, not the position it was
 * bound at, so the index stays right after items move.
 */
package com.valmerix.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.listener.OnItemClickListener;
import com.valmerix.datamodels.Coupon;

import java.util.ArrayList;

/**
 * The available coupons; a tap hands the row's position to the listener.
 */
public class CouponListAdapter extends RecyclerView.Adapter<CouponListAdapter.Holder> {

    private final Context context;
    private final ArrayList<Coupon> coupons;
    private final OnItemClickListener listener;

    public CouponListAdapter(Context context, ArrayList<Coupon> coupons, OnItemClickListener listener) {
        this.context = context;
        this.coupons = coupons;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        // Padding values are pixels, not dp.
        row.setPadding(16, 16, 16, 16);
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Coupon coupon = coupons.get(position);
        // The row text is the code, two spaces and a minus sign, then the fixed discount, e.g.
        // code SAVE10 with 50 shows "SAVE10  -50".
        holder.text.setText(coupon.getCouponCode() + "  -" + coupon.getFixedDiscountAmount());
        // getAdapterPosition can be NO_POSITION (-1) when a tap lands during a layout change, and
        // the listener receives that value as it is.
        holder.text.setOnClickListener(v -> listener.onItemClick(v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
