/*
 * Carries a lifecycle method name from a native web view to JS. The event is tagged with the view
 * id it was built with, and on dispatch it sends a map with a single "methodName" entry under
 * EVENT_NAME.
 */
package com.prirovia.market.rn.view.webview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Forwards a web view lifecycle step to JS: "onResume", "onPause" or "onDestroy".
 */
public class WebViewLifecycleEvent extends Event<WebViewLifecycleEvent> {

	public static final String EVENT_NAME = "AndroidWebView.WebViewLifecycleEvent";

	private String methodName;

	public WebViewLifecycleEvent(int viewId, String methodName) {
		super(viewId);
		this.methodName = methodName;
	}

	@Override
	public void dispatch(RCTEventEmitter rctEventEmitter) {
		rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
	}

	private WritableMap serializeEventData() {
		WritableMap eventData = Arguments.createMap();
		// The string is sent exactly as it was passed to the constructor.
		eventData.putString("methodName", methodName);
		return eventData;
	}

	@Override
	public String getEventName() {
		return EVENT_NAME;
	}
}
