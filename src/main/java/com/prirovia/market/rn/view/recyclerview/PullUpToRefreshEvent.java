/*
 * A React Native UI event with no payload, sent to JavaScript under a fixed name for the view with
 * the given tag.
 */
package com.prirovia.market.rn.view.recyclerview;

import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class PullUpToRefreshEvent extends Event<PullUpToRefreshEvent> {

    public static final String EVENT_NAME = "AndroidRecyclerView.PullUpToRefreshEvent";

    public PullUpToRefreshEvent(int viewTag) {
        super(viewTag);
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        // Null is sent as the event data, so the JavaScript handler gets only the event name and
        // target tag.
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), null);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
