/*
 * Exposes the footer container to React under a fixed name and splits its React children in two.
 * An end-container child is only stored on the container, while any other child is laid out
 * centred as the single attached child. Child count and lookup are overridden so React still sees
 * the stored end view.
 */
package com.prirovia.market.rn.view.recyclerview;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

public class PullRefreshFooterContainerViewManager extends ViewGroupManager<PullRefreshFooterContainerView> {
    private final String REACT_CLASS = "AndroidPullRefreshFooterContainerView";

    @Override
    protected PullRefreshFooterContainerView createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new PullRefreshFooterContainerView(reactContext);
    }

    @Override
    public void addView(PullRefreshFooterContainerView parent, View child, int index) {
        // The end view is not attached. It is kept so that getChildCount and getChildAt can report
        // it, and a later end view overwrites the earlier one.
        if(child instanceof PullRefreshFooterEndContainerView) {
            parent.setCustomFooterEndView(child);
            return;
        }
        // Any other child replaces all current children. The footer always holds one child,
        // centred at its wrapped size, at index 0 whatever index React passes.
        parent.removeAllViews();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        child.setLayoutParams(lp);

        super.addView(parent, child, 0);
    }

    @Override
    public int getChildCount(PullRefreshFooterContainerView parent) {
        // Adds one for the stored end view. For example, one attached child plus an end view gives
        // 2.
        return parent.getCustomFooterEndView() != null ? super.getChildCount(parent) + 1 : super.getChildCount(parent);
    }

    @Override
    public View getChildAt(PullRefreshFooterContainerView parent, int index) {
        // An index past the attached children falls through to the stored end view. With one
        // attached child, index 1 returns the end view, or null when none is stored.
        View retView = super.getChildAt(parent, index);
        if (retView != null) {
            return retView;
        }
        return parent.getCustomFooterEndView();
    }

    @NonNull
    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
