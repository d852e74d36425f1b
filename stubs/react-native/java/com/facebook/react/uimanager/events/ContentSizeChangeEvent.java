/*
 * Stand-in for React Native's ContentSizeChangeEvent: a view's new content size, sent in dp.
 */
package com.facebook.react.uimanager.events;

import android.content.res.Resources;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

public class ContentSizeChangeEvent extends Event<ContentSizeChangeEvent> {

    public static final String EVENT_NAME = "topContentSizeChange";

    private final int mWidth;
    private final int mHeight;

    public ContentSizeChangeEvent(int viewTag, int width, int height) {
        super(viewTag);
        mWidth = width;
        mHeight = height;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        // Density comes from system resources here, where React Native converts through PixelUtil
        // and its own stored display metrics.
        float density = Resources.getSystem().getDisplayMetrics().density;
        WritableMap contentSize = Arguments.createMap();
        contentSize.putDouble("width", mWidth / density);
        contentSize.putDouble("height", mHeight / density);
        WritableMap data = Arguments.createMap();
        data.putMap("contentSize", contentSize);
        rctEventEmitter.receiveEvent(getViewTag(), EVENT_NAME, data);
    }
}
