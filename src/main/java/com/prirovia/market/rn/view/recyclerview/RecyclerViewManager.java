/*
 * Exposes a pull-to-refresh RecyclerView to React Native under the name AndroidRecyclerView, with
 * each ordinary React child shown as one adapter item. createViewInstance builds the view with
 * refresh disabled, a vertical list layout and a RecyclerAdapter. addEventEmitters then forwards
 * scroll, pull, refresh and last-item callbacks to JS as events, and
 * getExportedCustomDirectEventTypeConstants registers their names. Header and footer container
 * children fill the refresh slots instead of the adapter, so every child index is shifted by
 * getDiffCount, which counts those slots from the current refresh mode. JS drives the view through
 * the commands in getCommandsMap and the props below.
 */
package com.prirovia.market.rn.view.recyclerview;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.prirovia.market.rn.view.recyclerview.layoutmanager.ExGridLayoutManager;
import com.prirovia.market.rn.view.recyclerview.layoutmanager.ExLinearLayoutManager;
import com.prirovia.market.rn.view.recyclerview.layoutmanager.ExStaggeredGridLayoutManager;
import com.prirovia.market.utils.L;
import com.prirovia.market.utils.SystemUtils;
import com.prirovia.market.views.pullrefresh.CustomRecyclerView;
import com.prirovia.market.views.pullrefresh.PullToRefreshBase;
import com.prirovia.market.views.pullrefresh.PullToRefreshRecycleView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView view manager.
 */
public class RecyclerViewManager extends ViewGroupManager<PullToRefreshRecycleView> {

    /**
     * Command ids; getCommandsMap publishes them to JS by name and receiveCommand switches on
     * them.
     */
    private final int COMMAND_ON_REFRESH_COMPLETE = 101;

    private final int COMMAND_NOTIFY_DATA_SET_CHANGED = 102;

    private final int COMMAND_SET_TOP_REFRESHING = 103;

    private final int COMMAND_SMOOTH_SCROLL_TO_POSITION_FROM_TOP = 104;

    private final int COMMAND_SCROLL_BY = 105;

    private final int COMMAND_FORCE_LAYOUT = 106;

    private final int COMMAND_ON_LOAD_MORE_COMPLETE = 107;

    private final int COMMAND_ON_LOAD_MORE_COMPLETE_AND_NO_DATA = 108;

    /**
     * Name JS uses to refer to this view type; getName returns it.
     */
    private final String REACT_CLASS = "AndroidRecyclerView";

    /**
     * Refresh starts DISABLED, so getDiffCount is 0 until refreshMode sets another mode. The
     * adapter must stay a RecyclerAdapter because every child method below casts to it.
     */
    @Override
    protected PullToRefreshRecycleView createViewInstance(ThemedReactContext reactContext) {
        // Create the pull-to-refresh recycler view.
        PullToRefreshRecycleView pullToRefreshRecycleView = new PullToRefreshRecycleView(reactContext, true);

        // Disable the pull refresh.
        pullToRefreshRecycleView.setMode(PullToRefreshBase.Mode.DISABLED);

        // Define default linear vertical layout manager.
        pullToRefreshRecycleView.getRefreshableView().setLayoutManager(
                new ExLinearLayoutManager(reactContext, LinearLayoutManager.VERTICAL, false));

        // Define recycler view adapter.
        pullToRefreshRecycleView.getRefreshableView().setAdapter(new RecyclerAdapter());

        return pullToRefreshRecycleView;
    }

    /**
     * Registers one set of listeners per view instance. Each listener reads view.getId() when it
     * fires, so every event is addressed to the React tag of the view that raised it.
     */
    @Override
    protected void addEventEmitters(final ThemedReactContext reactContext,
                                    final PullToRefreshRecycleView view) {

        view.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {

            // First measured height in pixels of each adapter position, keyed by position. It
            // lives as long as this listener, so there is one cache per view, and entries are
            // never updated or removed.
            Map<Integer, Integer> scrollYMap = new HashMap<>();

            // Pixels per dp, used to turn the estimated pixel offset into dp.
            float density = SystemUtils.getDisplayMetrics(reactContext).density;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher()
                        .dispatchEvent(new ScrollStateChangedEvent(view.getId(), newState));
            }

            // With a LinearLayoutManager, replaces the raw dy with an estimate of the total scroll
            // offset in dp. With any other layout manager, dx and dy pass through unchanged and
            // position and itemTop stay 0.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int position = 0;
                int itemTop = 0;

                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    position = linearLayoutManager.findFirstVisibleItemPosition();
                    View firstVisibleItemView = linearLayoutManager.findViewByPosition(position);
                    // No visible item (e.g. empty list).
                    if (firstVisibleItemView != null) {
                        int itemHeight = firstVisibleItemView.getHeight();

                        // A position's height is stored only the first time that position is seen
                        // as first visible, so later size changes of that item are not reflected
                        // in the estimate.
                        if (scrollYMap.size() == 0) {
                            scrollYMap.put(position, itemHeight);
                        } else {
                            if (!scrollYMap.containsKey(position)) {
                                scrollYMap.put(position, itemHeight);
                            }
                        }

                        itemTop = firstVisibleItemView.getTop();

                        // Sum the cached heights of the items above the first visible one.
                        int heightTmp = 0;
                        // Positions never cached, for example ones skipped by a fast fling or a
                        // jump, count as 0, so the estimate can fall short of the real offset.
                        for (int i = 0; i < position; i++) {
                            heightTmp += scrollYMap.get(i) != null ? scrollYMap.get(i) : 0;
                        }

                        // itemTop is zero or negative once the first item is partly scrolled off,
                        // so subtracting it adds the hidden part. For example, with density 2,
                        // positions 0 and 1 cached at 200 px and position 2 at top -50, the result
                        // is (400 + 50) / 2 = 225 dp.
                        dy = (int) ((heightTmp - itemTop) / density);
                    }

                }

                // itemTop is sent in pixels, while dy is in dp on the LinearLayoutManager path.
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher()
                        .dispatchEvent(new ScrolledEvent(view.getId(), dx, dy, position, itemTop));
            }
        });

        view.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<CustomRecyclerView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<CustomRecyclerView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // getCurrentMode may be null, in which case JS receives a null mode.
                String modeValue = refreshView.getCurrentMode() != null ? refreshView.getCurrentMode().name() : null;
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher()
                        .dispatchEvent( new PullEvent(view.getId(), state.name(), modeValue));
            }
        });

        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<CustomRecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<CustomRecyclerView> refreshView) {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher()
                        .dispatchEvent(new PullDownToRefreshEvent(view.getId()));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<CustomRecyclerView> refreshView) {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher()
                        .dispatchEvent(new PullUpToRefreshEvent(view.getId()));
            }
        });

        view.setOnLastItemVisibleListener(new PullToRefreshRecycleView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher()
                        .dispatchEvent(new LastItemVisibleEvent(view.getId()));
            }
        });
    }

    /**
     * Header and footer container children go into the refresh slots and take no adapter position.
     * Every other child is inserted into the adapter at its React index minus the slot count; with
     * mode BOTH, for example, React index 2 becomes adapter position 0. A forced refresh layout
     * follows each item insert.
     */
    @Override
    public void addView(PullToRefreshRecycleView parent, View child, int index) {

        if (child instanceof PullRefreshHeaderContainerView) {
            parent.setHeaderCustomView(child);
        } else if (child instanceof PullRefreshFooterContainerView) {
            parent.setFooterCustomView(child);
            PullRefreshFooterContainerView footerCustomView = (PullRefreshFooterContainerView) child;
            // The end view is optional; without it only the footer itself is set.
            if (footerCustomView.getCustomFooterEndView() != null) {

                parent.setFooterEndCustomView(footerCustomView.getCustomFooterEndView());

            }

        } else {
            ((RecyclerAdapter) parent.getRefreshableView().getAdapter()).addView(child, index - getDiffCount(parent));
            parent.refreshViewForceLayout();
        }
    }

    /**
     * Maps each native event name to the JS prop that receives it; for example, a ScrolledEvent
     * reaches the onScrolled prop.
     */
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.<String, Object>builder()
                .put(PullEvent.EVENT_NAME, MapBuilder.of("registrationName", "onPullEvent"))
                .put(PullDownToRefreshEvent.EVENT_NAME, MapBuilder.of("registrationName", "onPullDownToRefresh"))
                .put(PullUpToRefreshEvent.EVENT_NAME, MapBuilder.of("registrationName", "onPullUpToRefresh"))
                .put(LastItemVisibleEvent.EVENT_NAME, MapBuilder.of("registrationName", "onLastItemVisible"))
                .put(ScrollStateChangedEvent.EVENT_NAME, MapBuilder.of("registrationName", "onScrollStateChanged"))
                .put(ScrolledEvent.EVENT_NAME, MapBuilder.of("registrationName", "onScrolled"))
                .build();
    }

    @Override
    public void addViews(PullToRefreshRecycleView recyclerView, List<View> views) {

    }

    /**
     * Counts the refresh slots that precede adapter items in React's child list: 2 for BOTH, 1 for
     * PULL_FROM_START or PULL_FROM_END, and 0 otherwise, including DISABLED. Every index
     * conversion uses the mode at the time of the call, so changing refreshMode after children are
     * added shifts the mapping.
     */
    private int getDiffCount(PullToRefreshRecycleView parent) {
        int diffCount = 0;
        if (parent.getMode() == PullToRefreshBase.Mode.BOTH) {
            diffCount = 2;
        } else if (parent.getMode() == PullToRefreshBase.Mode.PULL_FROM_START || parent.getMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            diffCount = 1;
        }
        return diffCount;
    }

    /**
     * React sees the adapter items plus the refresh slots.
     */
    @Override
    public int getChildCount(PullToRefreshRecycleView parent) {
        int diffCount = getDiffCount(parent);
        return ((RecyclerAdapter) parent.getRefreshableView().getAdapter()).getItemCount() + diffCount;
    }

    /**
     * With mode BOTH, index 0 is the container's first child and index 1 its last child. Other
     * indices map to adapter items after subtracting the slot count.
     */
    @Override
    public View getChildAt(PullToRefreshRecycleView parent, int index) {
        if (index == 0 && (parent.getMode() == PullToRefreshBase.Mode.BOTH || parent.getMode() == PullToRefreshBase.Mode.PULL_FROM_START)) {
            return parent.getChildAt(0);
        } else if (index == 1 && (parent.getMode() == PullToRefreshBase.Mode.BOTH || parent.getMode() == PullToRefreshBase.Mode.PULL_FROM_END)) {
            return parent.getChildAt(parent.getChildCount()-1);
        }

        return ((RecyclerAdapter) parent.getRefreshableView().getAdapter()).getItemView(index - getDiffCount(parent));
    }

    /**
     * After the adapter item is removed, any running scroll is stopped. The list then jumps to the
     * adapter position the removed item held.
     */
    @Override
    public void removeViewAt(PullToRefreshRecycleView parent, int index) {
        int diff = getDiffCount(parent);
        ((RecyclerAdapter) parent.getRefreshableView().getAdapter()).removeViewAt(index - diff);

        parent.getRefreshableView().stopScroll();
        parent.getRefreshableView().scrollToPosition(index - diff);
    }

    /**
     * Removes by identity from the adapter's list rather than by index, so no slot offset is
     * needed. The view is also detached from its current parent, since an Android view can have
     * only one parent, and then the adapter is refreshed.
     */
    @Override
    public void removeView(PullToRefreshRecycleView parent, View view) {
        RecyclerAdapter recyclerAdapter = (RecyclerAdapter) parent.getRefreshableView().getAdapter();

        recyclerAdapter.getViewList().remove(view);

        if (view != null && view.getParent() != null) {
            parent.getRefreshableView().stopScroll();
            ((ViewGroup) view.getParent()).removeView(view);
        }

        recyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Only adapter items are cleared; header and footer views set through addView stay in place.
     */
    @Override
    public void removeAllViews(PullToRefreshRecycleView parent) {
        RecyclerAdapter recyclerAdapter = (RecyclerAdapter) parent.getRefreshableView().getAdapter();
        recyclerAdapter.getViewList().clear();
        recyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Extra data is only passed to the superclass and logged.
     */
    @Override
    public void updateExtraData(PullToRefreshRecycleView root, Object extraData) {
        super.updateExtraData(root, extraData);
        L.v("extraData==========> " + extraData);
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.<String, Integer>builder()
                .put("onRefreshComplete", COMMAND_ON_REFRESH_COMPLETE)
                .put("onLoadMoreComplete", COMMAND_ON_LOAD_MORE_COMPLETE)
                .put("onLoadMoreCompleteAndNoData", COMMAND_ON_LOAD_MORE_COMPLETE_AND_NO_DATA)
                .put("notifyDataSetChanged", COMMAND_NOTIFY_DATA_SET_CHANGED)
                .put("setTopRefreshing", COMMAND_SET_TOP_REFRESHING)
                .put("smoothScrollToPositionFromTop", COMMAND_SMOOTH_SCROLL_TO_POSITION_FROM_TOP)
                .put("scrollBy", COMMAND_SCROLL_BY)
                .put("forceLayout", COMMAND_FORCE_LAYOUT)
                .build();
    }

    /**
     * Command ids not handled by the switch are ignored, and missing arguments fall back to
     * defaults.
     */
    @Override
    public void receiveCommand(PullToRefreshRecycleView root, int commandId, ReadableArray args) {

        switch (commandId) {
            case COMMAND_ON_REFRESH_COMPLETE:
                root.onRefreshComplete();
                break;
            case COMMAND_ON_LOAD_MORE_COMPLETE:
                root.onLoadMoreComplete();
                break;
            case COMMAND_ON_LOAD_MORE_COMPLETE_AND_NO_DATA:
                root.onLoadMoreCompleteAndNoData();
                break;
            case COMMAND_NOTIFY_DATA_SET_CHANGED:
                ((RecyclerAdapter) root.getRefreshableView().getAdapter()).notifyDataSetChanged();
                break;
            case COMMAND_SET_TOP_REFRESHING:
                root.setTopRefreshing();
                break;
            // The args are [position, offset, smoothScroll], each optional. With none, the command
            // scrolls smoothly to position 0 with offset 0. [5, 20] scrolls smoothly to item 5
            // with offset 20.
            case COMMAND_SMOOTH_SCROLL_TO_POSITION_FROM_TOP:
                int position = 0;
                int offset = 0;
                boolean smoothScroll = true;
                if (args != null && args.size() > 0) {
                    position = args.getInt(0);

                    if (args.size() > 1) {
                        offset = args.getInt(1);
                    }
                    if (args.size() > 2) {
                        smoothScroll = args.getBoolean(2);
                    }
                }
                if (smoothScroll) {
                    root.getRefreshableView().smoothScrollToPositionFromTop(position, offset);
                } else {
                    // The non-smooth path jumps at once and then requests a forced layout.
                    root.getRefreshableView().scrollToPositionWithOffset(position, offset);
                    root.getRefreshableView().forceLayout();
                }
                break;
            // The args are [dx, dy], each defaulting to 0, and go straight to
            // RecyclerView.scrollBy, which takes pixels.
            case COMMAND_SCROLL_BY:
                int dx = 0;
                int dy = 0;
                if (args != null && args.size() > 0) {
                    dx = args.getInt(0);

                    if (args.size() > 1) {
                        dy = args.getInt(1);
                    }
                }

                root.getRefreshableView().scrollBy(dx, dy);
                break;
            case COMMAND_FORCE_LAYOUT:
                root.getRefreshableView().forceLayout();
                break;
        }
    }

    /**
     * The defaultBoolean and defaultInt values are what React Native passes when JS omits or
     * removes a prop.
     */
    @ReactProp(name = "isReRequestLayout", defaultBoolean = false)
    public void setIsReRequestLayout(final PullToRefreshRecycleView view, final boolean isReRequestLayout) {
        view.setReRequestLayout(isReRequestLayout);
    }

    @ReactProp(name = "useRefreshViewDefault", defaultBoolean = true)
    public void setUseRefreshViewDefault(final PullToRefreshRecycleView view, final boolean isUseRefreshViewDefault) {
        view.setReactUseRefreshViewDefault(isUseRefreshViewDefault);
    }

    @ReactProp(name = "pullDownDistance", defaultInt = 45)
    public void setRefreshViewHeaderHeight(final PullToRefreshRecycleView view, final int height) {
        view.setHeaderHeight(height);
    }

    @ReactProp(name = "pullUpDistance", defaultInt = 45)
    public void setRefreshViewFooterHeight(final PullToRefreshRecycleView view, final int height) {
        view.setFooterHeight(height);
    }

    @ReactProp(name = "reciprocalCount", defaultInt = 1)
    public void setReciprocalCount(final PullToRefreshRecycleView view, final int reciprocalCount) {
        view.setReciprocalCount(reciprocalCount);
    }

    /**
     * The string must equal a PullToRefreshBase.Mode constant name exactly, since Enum.valueOf
     * throws for any other name. A null or empty string leaves the mode unchanged.
     */
    @ReactProp(name = "refreshMode")
    public void setRefreshMode(final PullToRefreshRecycleView view, final String refreshMode) {
        if (!TextUtils.isEmpty(refreshMode)) {
            PullToRefreshBase.Mode mode = PullToRefreshBase.Mode.valueOf(refreshMode);
            if (mode != null) {
                view.setMode(mode);
            }
        }
    }

    /**
     * Replaces the layout manager each time the prop changes. type, orientation and spanCount are
     * all read for every type, although spanCount is unused for "list". orientation takes
     * RecyclerView's constants (0 horizontal, 1 vertical), and an unrecognised type leaves the
     * current layout manager in place.
     */
    @ReactProp(name = "layoutManager")
    public void setLayoutManager(PullToRefreshRecycleView pullToRefreshRecycleView, ReadableMap readableMap) {

        if (readableMap != null) {
            String type = readableMap.getString("type");
            int orientation = readableMap.getInt("orientation");
            int spanCount = readableMap.getInt("spanCount");

            if ("list".equalsIgnoreCase(type)) {
                pullToRefreshRecycleView.getRefreshableView().setLayoutManager(
                        new ExLinearLayoutManager(pullToRefreshRecycleView.getContext(), orientation, false));
            } else if ("grid".equalsIgnoreCase(type)) {
                pullToRefreshRecycleView.getRefreshableView().setLayoutManager(
                        new ExGridLayoutManager(pullToRefreshRecycleView.getContext(), spanCount, orientation, false));
            } else if ("waterflow".equalsIgnoreCase(type)) {
                pullToRefreshRecycleView.getRefreshableView().setLayoutManager(
                        new ExStaggeredGridLayoutManager(spanCount, orientation));
            }
        }
    }

    @ReactProp(name = "debug")
    public void setDebug(PullToRefreshRecycleView pullToRefreshRecycleView, String debug) {
        pullToRefreshRecycleView.setReactDebug(debug);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
