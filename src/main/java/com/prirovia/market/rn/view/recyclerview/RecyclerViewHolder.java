/*
 * A holder with no extra state, used by the adapter to wrap each empty FrameLayout that an item
 * view is bound into.
 */
package com.prirovia.market.rn.view.recyclerview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    public RecyclerViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
