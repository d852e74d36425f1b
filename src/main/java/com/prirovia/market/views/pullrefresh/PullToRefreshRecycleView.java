package com.prirovia.market.views.pullrefresh;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.prirovia.market.utils.L;

/**
 * 可下拉刷新、上拉加载的 RecyclerView，header/footer 可以使用 JS 传来的自定义 View
 */
public class PullToRefreshRecycleView extends PullToRefreshBase<CustomRecyclerView> {

    private View footerCustomView;

    /**
     * Shown in the footer in place of footerCustomView once there is no more data.
     */
    private View footerEndCustomView;

    private boolean noMoreData;

    private int reciprocalCount = 1;

    private boolean lastItemVisible;

    private OnLastItemVisibleListener onLastItemVisibleListener;

    private boolean reRequestLayout;

    private String reactDebug;

    /**
     * React Native lays out only the views it manages, so after a layout request the view
     * measures and lays itself out at its current size.
     */
    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

    public PullToRefreshRecycleView(Context context, boolean useRefreshViewDefault) {
        super(context);
        setReactUseRefreshViewDefault(useRefreshViewDefault);
    }

    @Override
    protected CustomRecyclerView createRefreshableView(Context context) {
        CustomRecyclerView recyclerView = new CustomRecyclerView(context);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkLastItemVisible(recyclerView.getLayoutManager());
            }
        });
        return recyclerView;
    }

    /**
     * Fires once when the last visible position comes within reciprocalCount of the end, and
     * again only after it has left that range (scrolled back or more items added).
     */
    private void checkLastItemVisible(RecyclerView.LayoutManager layoutManager) {
        int lastVisiblePosition = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                lastVisiblePosition = Math.max(lastVisiblePosition, position);
            }
        }
        int itemCount = layoutManager == null ? 0 : layoutManager.getItemCount();
        boolean visible = itemCount > 0 && lastVisiblePosition >= itemCount - reciprocalCount;
        if (visible && !lastItemVisible && onLastItemVisibleListener != null) {
            onLastItemVisibleListener.onLastItemVisible();
        }
        lastItemVisible = visible;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return !getRefreshableView().canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !getRefreshableView().canScrollVertically(1);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    /**
     * With no more data a pull from the end only shows the end view and does not load.
     */
    @Override
    public void setState(State state) {
        if (state == State.REFRESHING && noMoreData && getCurrentMode() == Mode.PULL_FROM_END) {
            state = State.RESET;
        }
        if (!TextUtils.isEmpty(reactDebug)) {
            L.d(reactDebug + " state: " + state + " mode: " + getCurrentMode());
        }
        super.setState(state);
    }

    /**
     * 从代码开始头部刷新
     */
    public void setTopRefreshing() {
        if (getMode().showHeaderLoadingLayout() && !isRefreshing()) {
            currentMode = Mode.PULL_FROM_START;
            setState(State.REFRESHING);
        }
    }

    public void onLoadMoreComplete() {
        setNoMoreData(false);
        onRefreshComplete();
    }

    public void onLoadMoreCompleteAndNoData() {
        setNoMoreData(true);
        onRefreshComplete();
    }

    private void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        footerLayout.setCustomView(noMoreData && footerEndCustomView != null ? footerEndCustomView : footerCustomView);
    }

    public void setHeaderCustomView(View view) {
        headerLayout.setCustomView(view);
    }

    public void setFooterCustomView(View view) {
        footerCustomView = view;
        setNoMoreData(noMoreData);
    }

    public void setFooterEndCustomView(View view) {
        footerEndCustomView = view;
        setNoMoreData(noMoreData);
    }

    public void setReactUseRefreshViewDefault(boolean useRefreshViewDefault) {
        headerLayout.setUseDefault(useRefreshViewDefault);
        footerLayout.setUseDefault(useRefreshViewDefault);
    }

    public void setReciprocalCount(int reciprocalCount) {
        this.reciprocalCount = reciprocalCount;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }

    public void setReRequestLayout(boolean reRequestLayout) {
        this.reRequestLayout = reRequestLayout;
    }

    public void setReactDebug(String reactDebug) {
        this.reactDebug = reactDebug;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        if (reRequestLayout) {
            post(measureAndLayout);
        }
    }

    /**
     * Lays the list out at once at its current size, so items added from JS are bound without
     * waiting for a layout pass React Native does not make.
     */
    public void refreshViewForceLayout() {
        CustomRecyclerView recyclerView = getRefreshableView();
        recyclerView.measure(MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(recyclerView.getHeight(), MeasureSpec.EXACTLY));
        recyclerView.layout(recyclerView.getLeft(), recyclerView.getTop(), recyclerView.getRight(), recyclerView.getBottom());
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }
}
