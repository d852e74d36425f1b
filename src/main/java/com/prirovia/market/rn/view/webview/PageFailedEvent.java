/*
 * React Native event that reports a failed page load to JavaScript with the page URL and a
 * message. It is delivered to the view tag given at construction under EVENT_NAME. Its payload is
 * a map built fresh on every dispatch.
 */
package com.prirovia.market.rn.view.webview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class PageFailedEvent extends Event<PageFailedEvent> {
	public static final String EVENT_NAME = "AndroidWebView.PageFailedEvent";

	private String url;
	private String message;

	public PageFailedEvent(int viewId, String url, String message) {
		super(viewId);
		this.url = url;
		this.message = message;
	}

	@Override
	public void dispatch(RCTEventEmitter rctEventEmitter) {
		rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
	}

	private WritableMap serializeEventData() {
		WritableMap eventData = Arguments.createMap();
		// The receiver reads these two keys; renaming either changes what JavaScript sees.
		eventData.putString("url", url);
		eventData.putString("message", message);
		return eventData;
	}

	@Override
	public String getEventName() {
		return EVENT_NAME;
	}
}
