/*
 * Carries a page title from a native web view to JS. The event is tagged with the view id it was
 * built with, and on dispatch it sends a map with a single "title" entry under EVENT_NAME.
 */
package com.prirovia.market.rn.view.webview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Sends the title of the loaded page to JS.
 */
public class ReceivedTitleEvent extends Event<ReceivedTitleEvent> {

	public static final String EVENT_NAME = "AndroidWebView.ReceivedTitleEvent";

	private String title;

	public ReceivedTitleEvent(int viewId, String title) {
		super(viewId);
		this.title = title;
	}

	@Override
	public void dispatch(RCTEventEmitter rctEventEmitter) {
		rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
	}

	private WritableMap serializeEventData() {
		WritableMap eventData = Arguments.createMap();
		// A null title reaches JS as null.
		eventData.putString("title", title);
		return eventData;
	}

	@Override
	public String getEventName() {
		return EVENT_NAME;
	}
}
