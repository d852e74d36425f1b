/*
 * Grid layout manager with one extra call, smoothScrollToPositionFromTop. It builds a
 * TopLinearSmoothScroller tied to this manager, gives it an adapter position and a pixel offset,
 * and starts it. The item then ends with its top edge offset pixels below the list's top edge.
 */
package com.prirovia.market.rn.view.recyclerview.layoutmanager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ExGridLayoutManager extends GridLayoutManager {
    public ExGridLayoutManager(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ExGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public ExGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public void smoothScrollToPositionFromTop(final RecyclerView recyclerView, final int position, final int offset) {
        // The RecyclerView argument supplies only the Context; the scroller asks this manager, not
        // the view, for scroll vectors.
        final TopLinearSmoothScroller linearSmoothScroller = new TopLinearSmoothScroller(recyclerView.getContext(), this);

        linearSmoothScroller.setTargetPosition(position);

        linearSmoothScroller.setOffset(offset);

        // The target position is set first because a smooth scroller started without one is
        // rejected by RecyclerView.
        startSmoothScroll(linearSmoothScroller);
    }
}
