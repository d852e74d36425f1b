/*
 * React Native event that reports a finished page load with its URL and whether back and forward
 * navigation are possible. The three values are fixed at construction. They are packed into a new
 * map each time dispatch sends the event to the given view tag.
 */
package com.prirovia.market.rn.view.webview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class PageFinishedEvent extends Event<PageFinishedEvent> {
	public static final String EVENT_NAME = "AndroidWebView.PageFinishedEvent";

	private String url;
	private boolean isCanGoBack;

	private boolean isCanGoForward;

	public PageFinishedEvent(int viewId, String url, boolean isCanGoBack, boolean isCanGoForward) {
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
		
		// The map keys are canGoBack and canGoForward, not the field names, so JavaScript code
		// must use these spellings.
		eventData.putBoolean("canGoBack", isCanGoBack);
		eventData.putBoolean("canGoForward", isCanGoForward);
		return eventData;
	}

	@Override
	public String getEventName() {
		return EVENT_NAME;
	}
}
