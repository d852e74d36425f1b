/*
 * Gives JavaScript, under the name "Util", small app-level actions: sending the app to the home
 * screen, closing all activities, reading the notification permission state and opening the app's
 * settings page. The activity-based actions do nothing when there is no current activity.
 */
package com.prirovia.market.rn.module;

import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.prirovia.market.application.LoanApplication;
import com.prirovia.market.utils.NotificationUtil;
import com.prirovia.market.utils.PermissionUtils;

/***************************************************************************** 
 * @Description:Util
 * 
 *****************************************************************************/
public class RNUtilModule extends ReactContextBaseJavaModule {

    public RNUtilModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void goDesktop(){
        if(getCurrentActivity()==null){
            return;
        }
        try{
            // ACTION_MAIN with CATEGORY_HOME opens the launcher and leaves this app running in the
            // background rather than closing it.
            Intent intent=new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            getCurrentActivity().startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @ReactMethod
    public void exitApp(){
        // Unlike goDesktop, this does not need a current activity.
        LoanApplication.getInstance().exitAllActivity();
    }

    /**
     * Description 检查通知权限状态
     * @param callback
     */
    @ReactMethod
    public void checkNotifyPermission(Callback callback){
        // Without an activity, the callback is never invoked.
        if(getCurrentActivity()==null){
            return;
        }
        boolean notifyStatus= NotificationUtil.isNotificationEnabled(getCurrentActivity());
        if(callback!=null){
            // The callback receives a single boolean: true when notifications are enabled.
            callback.invoke(notifyStatus);
        }
    }

    /**
     * Description 跳转应用设置
     */
    @ReactMethod
    public void gotoSetting(){
        if(getCurrentActivity()==null){
            return;
        }
        PermissionUtils.startAppSettings(getCurrentActivity());
    }

    @Override
    public String getName() {
        return "Util";
    }


}
