/*
 * Turns a view's overScrollBy callback into elastic pull-to-refresh header or footer movement. The
 * shorter overloads fill in defaults of threshold 0, scroll range 0 and scale 1.0. Values come
 * from the X or Y axis according to the view's scroll direction. Only non-touch overscroll with a
 * non-zero delta moves the header or footer. A touch event only resets a leftover OVERSCROLLING
 * state. Nothing happens while refreshing or when the view disables pull-to-refresh overscroll.
 * isAndroidOverScrollEnabled reports whether the view's overscroll mode is anything but NEVER.
 */
package com.prirovia.market.views.pullrefresh;

import android.annotation.TargetApi;
import android.view.View;

/**
 * 当OverScrollMode可以用时才会使用到这里的方法
 *
 */
@TargetApi(9)
public final class OverscrollHelper {

    public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX,
                                    int deltaY, int scrollY, boolean isTouchEvent) {
        overScrollBy(view, deltaX, scrollX, deltaY, scrollY, 0, isTouchEvent);
    }

    public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX,
                                    int deltaY, int scrollY, int fuzzyThreshold, boolean isTouchEvent) {
        overScrollBy(view, deltaX, scrollX, deltaY, scrollY, fuzzyThreshold, 0, 1.0f, isTouchEvent);
    }

    public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX,
                                    int deltaY, int scrollY, int fuzzyThreshold, int scrollRange,
                                    float scaleFactor, boolean isTouchEvent) {

        final int deltaValue, currentScrollValue, scrollValue;
        // HORIZONTAL reads the X values, and every other direction falls through to Y.
        switch (view.getPullToRefreshScrollDirection()) {
            case HORIZONTAL:
                deltaValue = deltaX;
                scrollValue = scrollX;
                currentScrollValue = view.getScrollX();
                break;
            case VERTICAL:
            default:
                deltaValue = deltaY;
                scrollValue = scrollY;
                currentScrollValue = view.getScrollY();
                break;
        }

        // Check that OverScroll is enabled and that we're not currently refreshing.
        // We do this here so we don't have to do it in all of the subclasses.
        if (view.isPullToRefreshOverScrollEnabled() && !view.isRefreshing()) {
            final PullToRefreshBase.Mode mode = view.getMode();

            // Check that Pull-to-Refresh is enabled, and the event isn't triggered
            // by the user dragging with their finger
            if (mode.permitsPullToRefresh() && !isTouchEvent && deltaValue != 0) {
                // For example, scrollValue 0 with deltaValue -30 and threshold 0 gives -30, which
                // is below 0, so the header branch runs.
                final int newScrollValue = (deltaValue + scrollValue);

                if (newScrollValue < (0 - fuzzyThreshold)) {
                    // Check the mode supports the overscroll direction, and
                    // then move scroll to give 'elastic' feel
                    if (mode.showHeaderLoadingLayout()) {
                        // OVERSCROLLING is entered only when the view has not yet been shifted, so
                        // later callbacks just move it further.
                        if (currentScrollValue == 0) {
                            view.setState(PullToRefreshBase.State.OVERSCROLLING);
                        }

                        // Continuing the example, current 0 plus new -30 times scale 1.0 gives
                        // setHeaderScroll(-30).
                        view.setHeaderScroll((int) (scaleFactor * (currentScrollValue + newScrollValue)));
                    }
                } else if (newScrollValue > (scrollRange + fuzzyThreshold)) {
                    if (mode.showFooterLoadingLayout()) {
                        if (currentScrollValue == 0) {
                            view.setState(PullToRefreshBase.State.OVERSCROLLING);
                        }

                        // Beyond the end, the excess past scrollRange is used. For example, with
                        // range 500, new 530 and current 0 this gives setHeaderScroll(30).
                        view.setHeaderScroll((int) (scaleFactor * (currentScrollValue + newScrollValue - scrollRange)));
                    }
                } else if (Math.abs(newScrollValue) <= fuzzyThreshold
                        || Math.abs(newScrollValue - scrollRange) <= fuzzyThreshold) {
                    // Landing within the threshold of either edge resets the state. With threshold
                    // 5 and range 500, new values of 3 or 498 reset it.
                    view.setState(PullToRefreshBase.State.RESET);
                }
            } else if (isTouchEvent && PullToRefreshBase.State.OVERSCROLLING == view.getState()) {
                // A finger touch while the elastic overscroll is still showing returns the state
                // to RESET.
                view.setState(PullToRefreshBase.State.RESET);
            }
        }
    }

    static boolean isAndroidOverScrollEnabled(View view) {
        // True for both OVER_SCROLL_ALWAYS and OVER_SCROLL_IF_CONTENT_SCROLLS.
        return view.getOverScrollMode() != View.OVER_SCROLL_NEVER;
    }

}
