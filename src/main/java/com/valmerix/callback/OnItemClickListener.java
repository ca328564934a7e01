package com.valmerix.callback;

import android.view.View;

/**
 * A tap on one row of a list; position is the row's adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
