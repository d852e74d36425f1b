/*
 * Reports a wheel selection to JS. It is built with the view id, the selected index and that
 * item's text, and on dispatch it sends a map with "index" and "item" to the view's tag under
 * EVENT_NAME.
 */
package com.prirovia.market.rn.view.wheelview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * 滚轮选中事件：选中项的下标和内容
 */
public class SelectedEvent extends Event<SelectedEvent> {

    /**
     * Must match the key registered in RNWheelViewManager's exported event constants.
     */
    public static final String EVENT_NAME = "AndroidWheelView.SelectedEvent";

    /**
     * Zero-based position among the displayed values.
     */
    private int index;

    /**
     * The text shown at that position; it is empty for the blank placeholder item.
     */
    private String item;

    public SelectedEvent(int viewId, int index, String item) {
        super(viewId);
        this.index = index;
        this.item = item;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    private WritableMap serializeEventData() {
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("index", index);
        eventData.putString("item", item);
        return eventData;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
