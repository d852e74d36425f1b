/*
 * A React Native UI event for a view tag that carries two strings, the pull state and the current
 * mode. Both are fixed at construction and packed into a map only when the event is dispatched.
 */
package com.prirovia.market.rn.view.recyclerview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class PullEvent extends Event<PullEvent> {
    public static final String EVENT_NAME = "AndroidRecyclerView.PullEvent";

    private String pullState;
    private String currMode;

    public PullEvent(int viewTag, String pullState, String currMode) {
        super(viewTag);
        this.pullState = pullState;
        this.currMode = currMode;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    /**
     * A fresh map is built on each dispatch with the keys pullState and currMode. A null field is
     * written as a null value under its key.
     */
    private WritableMap serializeEventData() {
        WritableMap eventRecord = Arguments.createMap();
        eventRecord.putString("pullState", pullState);
        eventRecord.putString("currMode", currMode);
        return eventRecord;
    }
}
