/*
 * React Native event that signals a page load has started, with its URL and back/forward
 * availability. The values are stored at construction and sent as a fresh map under EVENT_NAME to
 * the given view tag on dispatch.
 */
package com.prirovia.market.rn.view.webview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class PageStartedEvent extends Event<PageStartedEvent> {
	public static final String EVENT_NAME = "AndroidWebView.PageStartedEvent";

	private String url;
	private boolean isCanGoBack;
	private boolean isCanGoForward;

	public PageStartedEvent(int viewId, String url, boolean isCanGoBack, boolean isCanGoForward) {
		super(viewId);
		this.url = url;		
		this.isCanGoBack = isCanGoBack;
		this.isCanGoForward = isCanGoForward;
	}

	@Override
	public void dispatch(RCTEventEmitter rctEventEmitter) {
		rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
	}

	private WritableMap serializeEventData() {
		WritableMap eventData = Arguments.createMap();
		eventData.putString("url", url);
		// Keys drop the "is" prefix of the fields; the payload shape matches the finished event's.
		eventData.putBoolean("canGoBack", isCanGoBack);
		eventData.putBoolean("canGoForward", isCanGoForward);
		return eventData;
	}

	@Override
	public String getEventName() {
		return EVENT_NAME;
	}
}
