/*
 * React Native module named "nativeDebug" that records JavaScript network traffic and log lines.
 * Request and response maps are turned into JSON, printed when not in RN debug mode, and written
 * to a file through LogCatHelper.
 */
package com.prirovia.market.rn.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.prirovia.market.application.LoanApplication;
import com.prirovia.market.utils.FJson;
import com.prirovia.market.utils.L;
import com.prirovia.market.utils.SystemUtils;
import com.prirovia.market.utils.logCatHelper.LogCatHelper;

import java.util.HashMap;

/**
 * 测试版本控制台log提示
 */
public class RNDebugLogModule extends ReactContextBaseJavaModule {

    public RNDebugLogModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "nativeDebug";
    }

    @ReactMethod
    public void logRequest(String requestUrl, String apiKey, ReadableMap request, ReadableMap response) {
        // Nothing is recorded, to logcat or to file, outside debug mode.
        if (!LoanApplication.getInstance().getConfig().isDebugMode()) return;
        HashMap<String, Object> requestHashMap = null;
        HashMap<String, Object> responseHashMap = null;
        // Only ReadableNativeMap instances are converted. Any other map, or null, leaves its JSON
        // as an empty string.
        if (request != null && request instanceof ReadableNativeMap) {
            requestHashMap = ((ReadableNativeMap) request).toHashMap();
        }

        if (response != null && response instanceof ReadableNativeMap) {
            responseHashMap = ((ReadableNativeMap) response).toHashMap();
        }

        String requestContent = "";
        String responseContent = "";
        if (requestHashMap != null) {
            requestContent = FJson.toJSONString(requestHashMap);
        }
        if (responseHashMap != null) {
            responseContent = FJson.toJSONString(responseHashMap);
        }

        // Console printing is skipped in RN debug mode, but the file write below still happens.
        if (!LoanApplication.getInstance().getConfig().isRnDebugMode()) {
            L.v("requestUrl=====> " + requestUrl);
            L.v("request=====> " + apiKey + "   " + requestContent);
            L.v("response=====> " + apiKey + "   " + responseContent);
        }

        // Each record holds four labelled fields separated by blank lines and is filed under
        // apiKey.
        StringBuffer sb = new StringBuffer();
        sb.append("requestUrl:   " + requestUrl);
        sb.append("\n\n");
        sb.append("apiKey:   " + apiKey);
        sb.append("\n\n");
        sb.append("request:   " + requestContent);
        sb.append("\n\n");
        sb.append("response:   " + responseContent);
        LogCatHelper.getInstance().writeReqToFile(apiKey, sb.toString());
    }

    @ReactMethod
    public void log(String tag, String message) {
        // Unlike logRequest, this writes to the console and the file whether or not debug mode is
        // on.
        L.v("JSlog=====> " + tag + "   " + message);
        SystemUtils.getDisplayMetrics(getCurrentActivity());// 取得窗口属性
        LogCatHelper.getInstance().writeOtherToFile(tag, message);
    }
}
