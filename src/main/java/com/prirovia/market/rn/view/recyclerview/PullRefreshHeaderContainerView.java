/*
 * A plain RelativeLayout type for the pull-refresh header content. Its view manager keeps a single
 * centred child in it.
 */
package com.prirovia.market.rn.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PullRefreshHeaderContainerView extends RelativeLayout {
    public PullRefreshHeaderContainerView(Context context) {
        super(context);
    }

    public PullRefreshHeaderContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullRefreshHeaderContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
