/*
 * React Native event that carries a method name and a JSON parameter string to JavaScript. It is
 * addressed to the view whose tag was passed at construction. A new map is built on each dispatch
 * and delivered under EVENT_NAME.
 */
package com.prirovia.market.rn.view.webview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class JavascriptEvent extends Event<JavascriptEvent> {
	public static final String EVENT_NAME = "AndroidWebView.JavascriptEvent";

	private String paramJson;
	private String methodName;

	public JavascriptEvent(int viewId, String method, String paramJson) {
		super(viewId);
		this.methodName = method;
		this.paramJson = paramJson;
	}

	@Override
	public void dispatch(RCTEventEmitter rctEventEmitter) {
		rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
	}

	private WritableMap serializeEventData() {
		WritableMap eventData = Arguments.createMap();
		// Both strings are passed through unparsed under these keys; decoding paramJson is left to
		// the receiver.
		eventData.putString("methodName", methodName);
		eventData.putString("paramJson", paramJson);
		return eventData;
	}

	@Override
	public String getEventName() {
		return EVENT_NAME;
	}
}
