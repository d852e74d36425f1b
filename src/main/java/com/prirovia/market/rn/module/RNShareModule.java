package com.prirovia.market.rn.module;

import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.prirovia.market.utils.L;

/***************************************************************************** 
 * @Description:分享
 * 
 *****************************************************************************/
public class RNShareModule extends ReactContextBaseJavaModule{



    private boolean flag=false;

    public RNShareModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "share";
    }


    /**
     * @Description 分享链接
     * @param shareInfo
     */
    @ReactMethod
    public void share(String shareInfo){
        L.v("share======>"+shareInfo);
        // A null or empty string returns before the activity check.
        if(shareInfo==null || "".equals(shareInfo)){
            return;
        }
        if(getCurrentActivity()==null){
            return;
        }
    }


    /**
     * @param url
     * @Description 分享图片
     */
    @ReactMethod
    public void shareImage(String title, String url, final Promise promise) {
        if(TextUtils.isEmpty(title) || TextUtils.isEmpty(url)){
            return;
        }
        if(url.startsWith("file://")){
            url = url.replace("file://", "");
        }
        flag=true;
    }


    @ReactMethod
    public void thirdLogin(String type, final Promise promise) {
    }


}
