/*
 * Setters for the text labels and loading image of a pull-to-refresh header or footer. Each
 * implementation decides how each value is displayed.
 */
package com.prirovia.market.views.pullrefresh;

import android.graphics.drawable.Drawable;

/**
 * 上拉刷新下拉加载的LoadingLayout
 *
 */
public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);

    void setLoadingDrawable(Drawable imageDrawable);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);

}
