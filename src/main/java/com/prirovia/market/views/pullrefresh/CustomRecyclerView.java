/*
 * A RecyclerView that adds scroll-to-position-with-offset calls by forwarding them to whichever of
 * the three Ex layout managers is installed. Both scroll methods do nothing when no layout manager
 * is set or when it is of another type. forceLayout also forces an immediate layout pass by
 * reaching into RecyclerView's private layout-blocking state through reflection.
 */
package com.prirovia.market.views.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.prirovia.market.rn.view.recyclerview.layoutmanager.ExGridLayoutManager;
import com.prirovia.market.rn.view.recyclerview.layoutmanager.ExLinearLayoutManager;
import com.prirovia.market.rn.view.recyclerview.layoutmanager.ExStaggeredGridLayoutManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 自定义Recycler
 * 增加ScrollToPositionFromTop功能
 */
public class CustomRecyclerView extends RecyclerView {

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 平滑滚动到指定位置，并保留距顶部的偏移
     */
    public void smoothScrollToPositionFromTop(int position, int offset) {
        if (getLayoutManager() != null) {
            // The animated variant passes this view to the layout manager's method, while
            // scrollToPositionWithOffset below calls it without the view.
            if (getLayoutManager() instanceof ExLinearLayoutManager) {
                ((ExLinearLayoutManager) getLayoutManager()).smoothScrollToPositionFromTop(this, position, offset);
            } else if (getLayoutManager() instanceof ExStaggeredGridLayoutManager) {
                ((ExStaggeredGridLayoutManager) getLayoutManager()).smoothScrollToPositionFromTop(this, position, offset);
            } else if (getLayoutManager() instanceof ExGridLayoutManager) {
                ((ExGridLayoutManager) getLayoutManager()).smoothScrollToPositionFromTop(this, position, offset);
            }
        }
    }

    /**
     * 定位到指定的itemPosition，使 itemPosition位于头部。某些情况下 可能造成itemPosition 视觉上位于itemPosition之下
     */
    public void scrollToPositionWithOffset(int position, int offset) {
        if (getLayoutManager() != null) {
            if (getLayoutManager() instanceof ExLinearLayoutManager) {
                ((ExLinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, offset);
            } else if (getLayoutManager() instanceof ExStaggeredGridLayoutManager) {
                ((ExStaggeredGridLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, offset);
            } else if (getLayoutManager() instanceof ExGridLayoutManager) {
                ((ExGridLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, offset);
            }
        }
    }

    /**
     * 通过反射解除布局冻结并立即执行布局
     */
    @Override
    public void forceLayout() {
        super.forceLayout();
        try {
            // getSuperclass() is androidx RecyclerView only when the runtime class is exactly
            // CustomRecyclerView. The lookup also depends on RecyclerView's private field names.
            Field field = getClass().getSuperclass().getDeclaredField("mInterceptRequestLayoutDepth");
            field.setAccessible(true);
            // Zeroing the request-layout intercept depth and clearing the suppressed flag removes
            // what would make RecyclerView ignore layout. dispatchLayout then runs the layout
            // synchronously.
            field.set(this, 0);
            field = getClass().getSuperclass().getDeclaredField("mLayoutSuppressed");
            field.setAccessible(true);
            field.set(this, false);

            Method method = getClass().getSuperclass().getDeclaredMethod("dispatchLayout");
            method.setAccessible(true);
            method.invoke(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
