package com.prirovia.market.rn.module.viewshot;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/***************************************************************************** 
 * @Description:View截图Module
 * 
 *****************************************************************************/
public class RNViewCaptureModule extends ReactContextBaseJavaModule {

    public RNViewCaptureModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "viewCapture";
    }
}
