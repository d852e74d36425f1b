/*
 * React Native event that forwards a single JSON string to JavaScript for the given view tag. The
 * string is wrapped in a new map under the paramJson key on every dispatch.
 */
package com.prirovia.market.rn.view.webview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class PostMessageEvent extends Event<PostMessageEvent> {

	public static final String EVENT_NAME = "AndroidWebView.PostMessageEvent";

	private String paramJson;

	public PostMessageEvent(int viewId, String paramJson) {
		super(viewId);
		this.paramJson = paramJson;
	}

	@Override
	public void dispatch(RCTEventEmitter rctEventEmitter) {
		rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
	}

	private WritableMap serializeEventData() {
		WritableMap eventData = Arguments.createMap();
		// The JSON is sent as an opaque string and is not parsed or validated here.
		eventData.putString("paramJson", paramJson);
		return eventData;
	}

	@Override
	public String getEventName() {
		return EVENT_NAME;
	}
}
