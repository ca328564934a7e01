/*
 * Callback a list hands the tapped row's view and its position.
 */
package com.valmerix.listener;

import android.view.View;

/**
 * A tap on a list's row: the row's view and its position.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
