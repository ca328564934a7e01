package com.valmerix.listeners;

import android.view.View;

/**
 * A tap on a list row: the row's view and its position in the adapter's list.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
