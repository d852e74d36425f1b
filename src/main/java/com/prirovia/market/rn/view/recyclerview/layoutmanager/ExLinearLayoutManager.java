/*
 * Linear layout manager that adds a smooth scroll which settles the chosen item near the top
 * rather than just anywhere on screen. The item is placed offset pixels below the list's top edge.
 * It pairs a TopLinearSmoothScroller with this manager and starts it through the manager's own
 * startSmoothScroll.
 */
package com.prirovia.market.rn.view.recyclerview.layoutmanager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ExLinearLayoutManager extends LinearLayoutManager {

    public ExLinearLayoutManager(Context context) {
        super(context);
    }

    public ExLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public ExLinearLayoutManager(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 自动滚动到指定位置，position 处于recyclerView 最顶部
     */
    public void smoothScrollToPositionFromTop(final RecyclerView recyclerView, final int position, final int offset) {
        // Only the Context comes from the RecyclerView; the scroller is bound to this manager,
        // which it queries for the direction toward the target.
        final TopLinearSmoothScroller linearSmoothScroller = new TopLinearSmoothScroller(recyclerView.getContext(), this);

        linearSmoothScroller.setTargetPosition(position);

        // The offset is read only when the target view is found, so setting it before the start is
        // enough.
        linearSmoothScroller.setOffset(offset);

        startSmoothScroll(linearSmoothScroller);
    }
}
