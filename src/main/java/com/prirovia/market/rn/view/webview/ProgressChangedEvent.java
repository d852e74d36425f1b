/*
 * React Native event that reports a loading progress value to JavaScript for the given view tag.
 * The integer is stored at construction and sent as the progress entry of a new map on dispatch.
 */
package com.prirovia.market.rn.view.webview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class ProgressChangedEvent extends Event<ProgressChangedEvent> {
	public static final String EVENT_NAME = "AndroidWebView.ProgressChangedEvent";

	private int progress;

	public ProgressChangedEvent(int viewId, int progress) {
		super(viewId);
		this.progress = progress;
	}

	@Override
	public void dispatch(RCTEventEmitter rctEventEmitter) {
		rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
	}

	private WritableMap serializeEventData() {
		WritableMap eventData = Arguments.createMap();
		// The value is passed through unchanged; no clamping to a range happens here.
		eventData.putInt("progress", progress);
		return eventData;
	}

	@Override
	public String getEventName() {
		return EVENT_NAME;
	}
}
