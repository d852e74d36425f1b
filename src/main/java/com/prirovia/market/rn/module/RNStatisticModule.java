/*
 * Forwards analytics calls from JavaScript, registered as "statistics", to the IStatistic
 * singleton. track sends a whole event map, while onPageStart and onPageEnd send a page id.
 */
package com.prirovia.market.rn.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.prirovia.market.statistic.IStatistic;

import java.util.HashMap;

/***************************************************************************** 
 * @Description:统计模块
 * 
 *****************************************************************************/
public class RNStatisticModule extends ReactContextBaseJavaModule {

    public RNStatisticModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "statistics";
    }


    @ReactMethod
    public void track(ReadableMap readableMap){
        // Only native maps can be converted with toHashMap, so any other map type, or null, is
        // dropped silently.
        if(readableMap==null || !(readableMap instanceof ReadableNativeMap)){
            return;
        }
        ReadableNativeMap readableNativeMap=(ReadableNativeMap)readableMap;
        // The conversion turns the bridge map into plain Java values; nested maps and arrays come
        // through as nested Java collections.
        HashMap<String,Object> hashMap=readableNativeMap.toHashMap();
        IStatistic.getInstance().statisticToUMeng(hashMap);
    }

    @ReactMethod
    public void onPageStart(String pageID){
        // The page id goes through unchecked, so a null from JavaScript reaches IStatistic as
        // null.
        IStatistic.getInstance().pageStart(pageID);
    }

    @ReactMethod
    public void onPageEnd(String pageID){
        IStatistic.getInstance().pageEnd(pageID);
    }
}
