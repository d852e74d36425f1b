/*
 * Stand-in for React Native's DeviceEventManagerModule: JS calls it back when no JS handler took a
 * back press.
 */
package com.facebook.react.modules.core;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

public class DeviceEventManagerModule extends ReactContextBaseJavaModule {

    /**
     * The JS module that receives device events.
     */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }

    private final DefaultHardwareBackBtnHandler mBackBtnHandler;

    public DeviceEventManagerModule(ReactApplicationContext reactContext, DefaultHardwareBackBtnHandler backBtnHandler) {
        super(reactContext);
        mBackBtnHandler = backBtnHandler;
    }

    @ReactMethod
    public void invokeDefaultBackPressHandler() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBackBtnHandler.invokeDefaultOnBackPressed();
            }
        });
    }

    @Override
    public String getName() {
        return "DeviceEventManager";
    }
}
