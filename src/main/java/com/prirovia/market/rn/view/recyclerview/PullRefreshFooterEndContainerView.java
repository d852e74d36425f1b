/*
 * A plain RelativeLayout type for the footer's end content. The footer manager recognises it by
 * its class and keeps it apart from the footer's attached children.
 */
package com.prirovia.market.rn.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PullRefreshFooterEndContainerView extends RelativeLayout {
    public PullRefreshFooterEndContainerView(Context context) {
        super(context);
    }

    public PullRefreshFooterEndContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullRefreshFooterEndContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
