/*
 * Exposes the footer end container to React under a fixed name and keeps at most one attached
 * child at a time.
 */
package com.prirovia.market.rn.view.recyclerview;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

public class PullRefreshFooterEndContainerViewManager extends ViewGroupManager<PullRefreshFooterEndContainerView> {
    private final String REACT_CLASS = "AndroidPullRefreshFooterEndContainerView";

    @Override
    protected PullRefreshFooterEndContainerView createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new PullRefreshFooterEndContainerView(reactContext);
    }

    @Override
    public void addView(PullRefreshFooterEndContainerView parent, View child, int index) {
        // Each added child replaces any earlier one. It goes in at index 0, whatever index React
        // passes, wrapped to its own size and centred in the container.
        parent.removeAllViews();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        child.setLayoutParams(lp);

        super.addView(parent, child, 0);
    }

    @NonNull
    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
