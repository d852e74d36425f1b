/*
 * Delivers one scroll callback to JS as a map with dx, dy, position and itemTop, addressed by the
 * view's React tag. The values are stored as given. With a LinearLayoutManager,
 * RecyclerViewManager puts an estimated total offset in dp into dy, the first visible adapter
 * position into position and that item's top in pixels into itemTop. Other layout managers send
 * the raw deltas and zeros.
 */
package com.prirovia.market.rn.view.recyclerview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Scrolled event.
 */
public class ScrolledEvent extends Event<ScrolledEvent> {

    public static final String EVENT_NAME = "AndroidRecyclerView.ScrolledEvent";

    private int dx;

    private int dy;

    private int position;

    private int itemTop;

    public ScrolledEvent(int viewId, int dx, int dy, int position, int itemTop) {
        super(viewId);
        this.dx = dx;
        this.dy = dy;
        this.position = position;
        this.itemTop = itemTop;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    private WritableMap serializeEventData() {
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("dx", dx);
        eventData.putInt("dy", dy);
        eventData.putInt("position", position);
        eventData.putInt("itemTop", itemTop);
        return eventData;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
