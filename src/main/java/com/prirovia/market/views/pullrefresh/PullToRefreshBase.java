/*
 * A linear layout that wraps one scrollable view between a header and a footer hidden by negative
 * margins, and turns pulls past the view's ends into refresh callbacks. Subclasses create the view
 * and report whether it sits at its start or end. The touch handlers take over a gesture once
 * checkStartDrag sees a pull towards a ready end; pullEvent then scrolls this layout by half the
 * finger distance, and setState drives the loading layouts, the scroll animation and the
 * listeners. The host ends a refresh with onRefreshComplete, which scrolls back out of sight.
 */
package com.prirovia.market.views.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirovia.market.utils.Util;

/**
 * 下拉刷新、上拉加载的基类
 * 子View依次为：header LoadingLayout、可刷新的View、footer LoadingLayout。header 和 footer 以负边距
 * 藏在可刷新View的两端，拉动时整体滚动把它们露出来。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Finger distance is divided by this to get the scroll of the loading layout.
     */
    static final float FRICTION = 2.0f;

    /**
     * Length of the animated scroll between the rest, refreshing and reset positions.
     */
    static final int SMOOTH_SCROLL_DURATION_MS = 200;

    /**
     * Starting header and footer size, in dp, until setHeaderHeight or setFooterHeight changes it.
     */
    static final int DEFAULT_LOADING_LAYOUT_SIZE_DP = 45;

    private final T refreshableView;

    final LoadingLayout headerLayout;

    final LoadingLayout footerLayout;

    /**
     * Header size in px: both the negative margin that hides it and the pull distance needed for
     * RELEASE_TO_REFRESH.
     */
    private int headerSize;

    private int footerSize;

    /**
     * Which ends may be pulled; it also decides which loading layouts are visible.
     */
    private Mode mode = Mode.PULL_FROM_START;

    /**
     * Direction of the current or last pull; null until the first one.
     */
    Mode currentMode;

    private State state = State.RESET;

    /**
     * Finger travel in px that a move must exceed before it counts as a pull.
     */
    private final int touchSlop;

    /**
     * Coordinate along the pull axis at ACTION_DOWN; pullEvent measures the pull from here for the
     * whole gesture.
     */
    private float initialMotion;

    /**
     * Stays at the down coordinate until a drag starts, then follows the finger.
     */
    private float lastMotion;

    /**
     * True while this layout owns the gesture; it makes onInterceptTouchEvent take the events from
     * the refreshable view.
     */
    private boolean isBeingDragged;

    /**
     * Cancelled before a new animation starts and when a drag begins, so an animation and the
     * finger never drive the scroll at once.
     */
    private ValueAnimator scrollAnimator;

    private OnRefreshListener2<T> onRefreshListener;

    private OnPullEventListener<T> onPullEventListener;

    public PullToRefreshBase(Context context) {
        super(context);
        // This and createRefreshableView below are called from this constructor, before any
        // subclass fields are initialized, so neither may rely on those fields.
        setOrientation(getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? HORIZONTAL : VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headerLayout = new LoadingLayout(context, false);
        footerLayout = new LoadingLayout(context, true);
        refreshableView = createRefreshableView(context);

        addView(headerLayout);
        // Zero size with weight 1 along the pull axis makes the refreshable view fill all the
        // space, leaving header and footer beyond its ends.
        addView(refreshableView, getPullToRefreshScrollDirection() == Orientation.HORIZONTAL
                ? new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                : new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerLayout);

        // 45 dp each; at density 3.0 that is 135 px, hidden by a margin of -135.
        setHeaderHeight(DEFAULT_LOADING_LAYOUT_SIZE_DP);
        setFooterHeight(DEFAULT_LOADING_LAYOUT_SIZE_DP);
        // Applies the default PULL_FROM_START visibility: header shown, footer gone.
        setMode(mode);
    }

    protected abstract T createRefreshableView(Context context);

    /**
     * True when the refreshable view is scrolled to its start, so a pull shows the header.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * True when the refreshable view is scrolled to its end, so a pull shows the footer.
     */
    protected abstract boolean isReadyForPullEnd();

    public abstract Orientation getPullToRefreshScrollDirection();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    /**
     * The header and footer are shown only for the modes that pull from their end.
     */
    public final void setMode(Mode mode) {
        this.mode = mode;
        headerLayout.setVisibility(mode.showHeaderLoadingLayout() ? VISIBLE : GONE);
        footerLayout.setVisibility(mode.showFooterLoadingLayout() ? VISIBLE : GONE);
    }

    public final Mode getCurrentMode() {
        return currentMode;
    }

    public final State getState() {
        return state;
    }

    public final boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    public final boolean isPullToRefreshOverScrollEnabled() {
        return OverscrollHelper.isAndroidOverScrollEnabled(refreshableView);
    }

    /**
     * Pull distance in dp: the header's size and how far it must be pulled before a release
     * refreshes.
     */
    public void setHeaderHeight(int dp) {
        headerSize = Util.dp2px(getContext(), dp);
        headerLayout.setLayoutParams(loadingLayoutParams(headerSize, true));
    }

    public void setFooterHeight(int dp) {
        footerSize = Util.dp2px(getContext(), dp);
        footerLayout.setLayoutParams(loadingLayoutParams(footerSize, false));
    }

    private LayoutParams loadingLayoutParams(int size, boolean start) {
        boolean horizontal = getPullToRefreshScrollDirection() == Orientation.HORIZONTAL;
        LayoutParams lp = horizontal ? new LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT)
                : new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
        // 负边距把 header/footer 藏在可见区域之外
        if (horizontal) {
            // The header gets the negative margin on its leading edge and the footer on its
            // trailing edge: with size 135 the header's top margin is -135, just above the visible
            // area, and a scroll of -135 reveals it.
            lp.setMargins(start ? -size : 0, 0, start ? 0 : -size, 0);
        } else {
            lp.setMargins(0, start ? -size : 0, 0, start ? 0 : -size);
        }
        return lp;
    }

    /**
     * Every change is reported to the pull event listener with the current mode. REFRESHING calls
     * the refresh listener for the direction of the pull; RESET scrolls back to 0.
     */
    public void setState(State state) {
        // Repeated states are ignored, so pullEvent can call this on every move without redoing
        // the loading layout or firing listeners again.
        if (this.state == state) {
            return;
        }
        this.state = state;
        // The footer acts only for end pulls; a null currentMode, before any pull, means the
        // header.
        LoadingLayout layout = currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
        switch (state) {
            case RESET:
                // Both layouts are reset because either one may have been used by the last pull.
                isBeingDragged = false;
                headerLayout.reset();
                footerLayout.reset();
                smoothScrollTo(0);
                break;
            case PULL_TO_REFRESH:
                layout.reset();
                break;
            case RELEASE_TO_REFRESH:
                layout.releaseToRefresh();
                break;
            case REFRESHING:
                layout.refreshing();
                // Scrolls to exactly the layout's size so it stays fully in view while refreshing:
                // -135 shows a 135 px header, +135 a footer.
                smoothScrollTo(currentMode == Mode.PULL_FROM_END ? footerSize : -headerSize);
                break;
            default:
                break;
        }
        if (onPullEventListener != null) {
            onPullEventListener.onPullEvent(this, state, currentMode);
        }
        // Runs after the pull event listener, once per refresh, because setState returns early on
        // a repeated state.
        if (state == State.REFRESHING && onRefreshListener != null) {
            if (currentMode == Mode.PULL_FROM_END) {
                onRefreshListener.onPullUpToRefresh(this);
            } else {
                onRefreshListener.onPullDownToRefresh(this);
            }
        }
    }

    /**
     * Ends a refresh: back to RESET, scrolling the header or footer out of sight.
     */
    public void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    /**
     * Negative values reveal the header and positive ones the footer, because the whole layout
     * scrolls rather than the children moving.
     */
    public final void setHeaderScroll(int value) {
        if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
            scrollTo(value, 0);
        } else {
            scrollTo(0, value);
        }
    }

    private int getHeaderScroll() {
        return getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? getScrollX() : getScrollY();
    }

    private void smoothScrollTo(int value) {
        // The old animation is cancelled even when no new one is needed, so smoothScrollTo with
        // the current position just stops a scroll in progress.
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        if (getHeaderScroll() == value) {
            return;
        }
        scrollAnimator = ValueAnimator.ofInt(getHeaderScroll(), value).setDuration(SMOOTH_SCROLL_DURATION_MS);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderScroll((Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }

    private float getMotion(MotionEvent event) {
        return getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? event.getX() : event.getY();
    }

    /**
     * Starts a drag once the finger has moved past the touch slop towards an end the view is
     * scrolled to and the mode shows.
     */
    private void checkStartDrag(MotionEvent event) {
        // No new drag starts while refreshing, so the refresh position is not disturbed.
        if (isRefreshing()) {
            return;
        }
        float value = getMotion(event);
        // Measured from lastMotion, which is still the down coordinate, so the travel adds up over
        // every move until a drag starts.
        float diff = value - lastMotion;
        if (Math.abs(diff) <= touchSlop) {
            return;
        }
        // A positive diff is a move down or right, towards the header: with a touch slop of 24 px,
        // a move from y 300 to 330 gives 30 and starts a start pull when the view is at its top.
        if (diff > 0 && mode.showHeaderLoadingLayout() && isReadyForPullStart()) {
            currentMode = Mode.PULL_FROM_START;
        } else if (diff < 0 && mode.showFooterLoadingLayout() && isReadyForPullEnd()) {
            currentMode = Mode.PULL_FROM_END;
        } else {
            // A move that cannot pull leaves the gesture to the refreshable view; later moves are
            // still measured from the down position.
            return;
        }
        lastMotion = value;
        isBeingDragged = true;
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // DISABLED leaves every touch to the children.
        if (!mode.permitsPullToRefresh()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Both values start at the touch point, and a new gesture clears any old drag.
                initialMotion = lastMotion = getMotion(event);
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged) {
                    checkStartDrag(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                break;
        }
        // Once true, the rest of the gesture goes to onTouchEvent and the child receives a cancel.
        return isBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!mode.permitsPullToRefresh()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialMotion = lastMotion = getMotion(event);
                // Claims the down event so the following moves arrive here even when no child took
                // it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged) {
                    checkStartDrag(event);
                } else {
                    lastMotion = getMotion(event);
                    pullEvent();
                }
                // Moves that have not become a drag return false.
                return isBeingDragged;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    // A release past the threshold refreshes only when a refresh listener is set;
                    // otherwise, and below the threshold, the layout scrolls back.
                    if (state == State.RELEASE_TO_REFRESH && onRefreshListener != null) {
                        setState(State.REFRESHING);
                    } else {
                        setState(State.RESET);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Moves the header or footer by half the finger distance; past its size the state becomes
     * RELEASE_TO_REFRESH.
     */
    private void pullEvent() {
        int newScrollValue;
        int size;
        if (currentMode == Mode.PULL_FROM_END) {
            // End pulls count only upward or leftward travel, as positive scroll, and start pulls
            // only the opposite, as negative: down at 300 and finger at 600 gives min(-300, 0) / 2
            // = -150 for a start pull.
            newScrollValue = Math.round(Math.max(initialMotion - lastMotion, 0) / FRICTION);
            size = footerSize;
        } else {
            newScrollValue = Math.round(Math.min(initialMotion - lastMotion, 0) / FRICTION);
            size = headerSize;
        }
        setHeaderScroll(newScrollValue);
        // With headerSize 135, a scroll of -150 gives RELEASE_TO_REFRESH and -120 gives
        // PULL_TO_REFRESH.
        setState(Math.abs(newScrollValue) > size ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener = listener;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        onPullEventListener = listener;
    }

    /**
     * DISABLED allows no pulls; BOTH shows header and footer and allows pulls at either end.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullToRefresh() {
            return this != DISABLED;
        }

        boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum State {
        /**
         * OVERSCROLLING has no case in setState, so entering it only notifies the pull event
         * listener.
         */
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, OVERSCROLLING
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public interface OnPullEventListener<V extends View> {
        /**
         * direction is currentMode, which is null if no pull has happened yet.
         */
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * 默认的 header/footer：箭头图标和文字，随状态变化；也可以放入 JS 传来的自定义 View。
     */
    static class LoadingLayout extends FrameLayout implements ILoadingLayout {

        /**
         * Built-in icon and labels, hidden while the custom view is in use.
         */
        private final LinearLayout defaultView;
        private final ImageView icon;
        private final TextView label;
        private final TextView lastUpdatedLabel;
        private CharSequence pullLabel;
        private CharSequence releaseLabel;
        private CharSequence refreshingLabel;
        private View customView;
        /**
         * Chooses between defaultView and customView, and is kept when the custom view is
         * replaced.
         */
        private boolean useDefault = true;

        LoadingLayout(Context context, boolean footer) {
            super(context);
            // Footer and header start with different texts; the label setters replace them.
            pullLabel = footer ? "上拉加载更多" : "下拉刷新";
            releaseLabel = footer ? "松开加载更多" : "松开刷新";
            refreshingLabel = footer ? "正在加载..." : "正在刷新...";

            icon = new ImageView(context);
            // The footer arrow points up and the header arrow down; releaseToRefresh turns the
            // icon 180 degrees.
            icon.setImageResource(footer ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
            label = new TextView(context);
            lastUpdatedLabel = new TextView(context);
            lastUpdatedLabel.setVisibility(GONE);
            LinearLayout labels = new LinearLayout(context);
            labels.setOrientation(LinearLayout.VERTICAL);
            labels.addView(label);
            labels.addView(lastUpdatedLabel);

            defaultView = new LinearLayout(context);
            defaultView.setGravity(Gravity.CENTER);
            defaultView.addView(icon);
            defaultView.addView(labels);
            addView(defaultView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            reset();
        }

        void reset() {
            label.setText(pullLabel);
            icon.setVisibility(VISIBLE);
            // Undoes the rotation from releaseToRefresh and shows the icon again after refreshing
            // hid it.
            icon.setRotation(0);
        }

        void releaseToRefresh() {
            label.setText(releaseLabel);
            icon.setRotation(180);
        }

        void refreshing() {
            label.setText(refreshingLabel);
            icon.setVisibility(INVISIBLE);
        }

        /**
         * Replaces the custom view, which is shown instead of the default one when useDefault is
         * off. The labels set below take effect from the next state change.
         */
        void setCustomView(View view) {
            // Only one custom view is kept; the previous one is removed first.
            if (customView != null) {
                removeView(customView);
            }
            customView = view;
            if (view != null) {
                // A view that already has a parent is detached first, because addView throws for
                // such a view.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Reapplies the current choice so that the new view gets the right visibility.
            setUseDefault(useDefault);
        }

        void setUseDefault(boolean useDefault) {
            this.useDefault = useDefault;
            defaultView.setVisibility(useDefault ? VISIBLE : GONE);
            if (customView != null) {
                customView.setVisibility(useDefault ? GONE : VISIBLE);
            }
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdatedLabel.setText(label);
            // An empty or null label hides the line instead of leaving a blank row.
            lastUpdatedLabel.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
        }

        @Override
        public void setLoadingDrawable(Drawable imageDrawable) {
            icon.setImageDrawable(imageDrawable);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            this.pullLabel = pullLabel;
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            this.refreshingLabel = refreshingLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            this.releaseLabel = releaseLabel;
        }
    }
}
