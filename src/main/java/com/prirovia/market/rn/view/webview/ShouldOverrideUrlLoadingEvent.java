/*
 * Carries a URL from a native web view to JS. The event is tagged with the view id it was built
 * with, and on dispatch it sends a map with a single "url" entry under EVENT_NAME.
 */
package com.prirovia.market.rn.view.webview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Tells JS which URL the web view is about to load, for URLs that are not consumed natively.
 */
public class ShouldOverrideUrlLoadingEvent extends Event<ShouldOverrideUrlLoadingEvent> {

	public static final String EVENT_NAME = "AndroidWebView.ShouldOverrideUrlLoadingEvent";

	private String url;

	public ShouldOverrideUrlLoadingEvent(int viewId, String url) {
		super(viewId);
		this.url = url;
	}

	@Override
	public void dispatch(RCTEventEmitter rctEventEmitter) {
		// Addressed to the view's tag, so only the JS component for that web view receives it.
		rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
	}

	private WritableMap serializeEventData() {
		WritableMap eventData = Arguments.createMap();
		eventData.putString("url", url);
		return eventData;
	}

	@Override
	public String getEventName() {
		return EVENT_NAME;
	}
}
