/*
 * Smooth scroller that lands a target item a set number of pixels below the top edge. While the
 * target is off screen, updateActionForInterimTarget keeps scrolling vertically toward it. It uses
 * computeScrollVectorForPosition for the direction. Once the target is laid out, onTargetFound
 * aligns its top to the edge through calculateDtToFit, adds the offset and finishes with a
 * decelerating scroll.
 */
package com.prirovia.market.rn.view.recyclerview.layoutmanager;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 目标position居顶部的自动滚动效果
 */
public class TopLinearSmoothScroller extends LinearSmoothScroller {

    private RecyclerView.LayoutManager layoutManager;
    /**
     * Pixels between the list's top edge and the target's top when scrolling ends; zero aligns
     * them exactly.
     */
    private int offset = 0;

    public TopLinearSmoothScroller(Context context, RecyclerView.LayoutManager layoutManager) {
        super(context);
        this.layoutManager = layoutManager;
    }

    private int calculateScrollDirectionForPosition(int position) {
        if (getChildCount() == 0) {
            return 0;
        }

        final int firstChildPos = getFirstChildPosition();

        // With no children this returns 0, which yields a zero vector and makes the interim step
        // jump straight to the target.
        return (position < firstChildPos) ? -1 : 1;
    }

    private int getFirstChildPosition() {

        final int childCount = getChildCount();

        return childCount == 0 ? 0 : layoutManager.getPosition(layoutManager.getChildAt(0));
    }
    @Override
    protected void updateActionForInterimTarget(Action action) {
        PointF scrollVector = computeScrollVectorForPosition(getTargetPosition());

        if (scrollVector == null || scrollVector.x == 0 && scrollVector.y == 0) {
            action.jumpTo(getTargetPosition());
            stop();
            return;
        }

        normalize(scrollVector);
        mTargetVector = scrollVector;

        mInterimTargetDx = 0;
        // Only the vertical part is used, and dx stays 0. The distance is set near
        // Integer.MAX_VALUE so seeking continues until the target is laid out instead of pausing
        // after a fixed stretch. The base class counts these fields down as it scrolls.
        mInterimTargetDy = (int) (Integer.MAX_VALUE * scrollVector.y);

        int time = calculateTimeForScrolling(Integer.MAX_VALUE);
        time *= 1.2f;

        // Time and distance are both stretched by 1.2; float-to-int narrowing saturates, so a
        // full-range dy stays at Integer.MAX_VALUE instead of wrapping.
        action.update((int) (mInterimTargetDx * 1.2f), (int) (mInterimTargetDy * 1.2f), time, mLinearInterpolator);
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // The box and snap preference are ignored, so the result always moves the view's start to
        // coordinate 0, the top edge.
        return -viewStart;

    }

    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
        // Example: target top at 300 and offset 50 give dy = -300 + 50 = -250. The update then
        // scrolls 250, leaving the target 50 pixels below the top.
        final int dy = calculateDyToMakeVisible(targetView, getVerticalSnapPreference()) + offset;

        final int distance = (int) Math.sqrt(dy * dy);
        final int time = calculateTimeForDeceleration(distance);
        if (time > 0) {
            action.update(0, -dy, time, mDecelerateInterpolator);
        }
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // Linear and grid managers supply their own vector. Any other manager, such as a staggered
        // grid, gets a vertical-only vector from the first child's position.
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager)layoutManager).computeScrollVectorForPosition(targetPosition);
        } else if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager)layoutManager).computeScrollVectorForPosition(targetPosition);
        }

        final int direction = calculateScrollDirectionForPosition(targetPosition);
        return new PointF(0, direction);
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
