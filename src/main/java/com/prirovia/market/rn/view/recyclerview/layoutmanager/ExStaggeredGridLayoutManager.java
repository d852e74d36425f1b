/*
 * Staggered grid layout manager with the same top-aligned smooth scroll.
 * StaggeredGridLayoutManager is not a LinearLayoutManager, so the scroller derives a vertical
 * direction itself. It compares the target with the first attached child's position.
 */
package com.prirovia.market.rn.view.recyclerview.layoutmanager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class ExStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    public ExStaggeredGridLayoutManager(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ExStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    public void smoothScrollToPositionFromTop(final RecyclerView recyclerView, final int position, final int offset) {
        // The RecyclerView is used only to obtain a Context for the scroller.
        final TopLinearSmoothScroller linearSmoothScroller = new TopLinearSmoothScroller(recyclerView.getContext(), this);

        linearSmoothScroller.setTargetPosition(position);

        linearSmoothScroller.setOffset(offset);

        startSmoothScroll(linearSmoothScroller);
    }
}
