/*
 * A RelativeLayout footer container that, besides its attached children, keeps a reference to one
 * extra view without attaching it. The footer's view manager stores the end-container child here
 * and reports it to React as one more child.
 */
package com.prirovia.market.rn.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class PullRefreshFooterContainerView extends RelativeLayout {

    /**
     * Holds the end view outside the layout's child list. Setting it does not add it to the view
     * hierarchy.
     */
    private View customFooterEndView;

    public PullRefreshFooterContainerView(Context context) {
        super(context);
    }

    public PullRefreshFooterContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullRefreshFooterContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View getCustomFooterEndView() {
        return customFooterEndView;
    }

    public void setCustomFooterEndView(View customFooterEndView) {
        this.customFooterEndView = customFooterEndView;
    }
}
