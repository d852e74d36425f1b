/*
 * Carries one RecyclerView scroll state change to JS, addressed by the view's React tag. dispatch
 * sends a map with the single field newState, which holds the integer RecyclerView passes to
 * onScrollStateChanged, one of its SCROLL_STATE_ constants.
 */
package com.prirovia.market.rn.view.recyclerview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Scroll state changed event.
 */
public class ScrollStateChangedEvent extends Event<ScrollStateChangedEvent> {

    public static final String EVENT_NAME = "AndroidRecyclerView.ScrollStateChangedEvent";

    private int newState;

    public ScrollStateChangedEvent(int viewId, int newState) {
        super(viewId);
        this.newState = newState;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    private WritableMap serializeEventData() {
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("newState", newState);
        return eventData;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
