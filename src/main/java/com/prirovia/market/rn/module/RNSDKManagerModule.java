/*
 * Answers JavaScript calls for token, location, payment, login and push under the name
 * "sdkManager", with no SDK call behind any of them. fetchToken returns an empty map, location
 * calls reject, and payment and login report code -1. Each method first checks its arguments and
 * the current activity; if a check fails, it returns without invoking the callback or settling the
 * promise.
 */
package com.prirovia.market.rn.module;

import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

/***************************************************************************** 
 * @Description:管理SDK模块
 * 
 *****************************************************************************/
public class RNSDKManagerModule extends ReactContextBaseJavaModule {


    public RNSDKManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }


    @Override
    public String getName() {
        return "sdkManager";
    }

    @ReactMethod
    public void fetchToken(Callback callback){
        if(callback==null){
            return;
        }
        // An empty map is the whole token result.
        callback.invoke(Arguments.createMap());
    }

    @ReactMethod
    public void location(Promise promise){
        // The two exported location methods differ only in the flag they pass; both end up in the
        // same rejection.
        location(true,promise);
    }

    @ReactMethod
    public void backgroundLocation(Promise promise){
        location(false,promise);
    }

    /**
     * 位置信息（不支持，直接失败）
     * @param needAddress
     * @param promise
     */
    public void location(boolean needAddress,Promise promise){
        if(getCurrentActivity()==null || promise==null){
            return;
        }
        // The rejection uses the code "-1" and no Throwable.
        promise.reject("-1","不支持定位",(Throwable) null);
    }

    @ReactMethod
    public void wxPay(ReadableMap readableMap,Callback callback){
        if(getCurrentActivity()==null || readableMap==null || callback==null){
            return;
        }
        // Payment always reports -1 with a message, in the callback's two arguments.
        callback.invoke(-1,"支付失败");
    }

    @ReactMethod
    public void aliPay(String orderStr,Callback callback){
        if(getCurrentActivity()==null ||TextUtils.isEmpty(orderStr) || callback==null){
            return;
        }
        callback.invoke(-1,"支付失败");
    }

    @ReactMethod
    public void oneKeyLogin(Callback callback){
        if(getCurrentActivity()==null || callback==null){
            return;
        }
        callback.invoke(-1,"失败");
    }

    @ReactMethod
    public void pushNotify(String uid){
    }

}
