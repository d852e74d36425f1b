/*
 * React Native module named "download" that lets JavaScript start native downloads.
 * downloadFromUrl asks for storage write permission on the UI thread and then downloads an APK
 * through DownLoadUtil, or opens system settings with an explanation if the permission is refused.
 * downloadApp copies update fields from a JavaScript map into an AppUpdateInfo and shows
 * AppUpdateUtil's dialog.
 */
package com.prirovia.market.rn.module;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.prirovia.market.entities.AppUpdateInfo;
import com.prirovia.market.utils.AppUpdateUtil;
import com.prirovia.market.utils.DownLoadUtil;
import com.prirovia.market.utils.PermissionUtils;

public class RNDownLoadModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    private AppUpdateUtil appUpdateUtil;

    public RNDownLoadModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Registers as an activity event listener, though both of its callbacks are empty.
        this.getReactApplicationContext().addActivityEventListener(this);
    }

    @ReactMethod
    public void downloadFromUrl(String longUrl) {
        // A missing activity or an empty url ends the call silently, with no reply to JavaScript.
        if (getCurrentActivity() == null || TextUtils.isEmpty(longUrl)) {
            return;
        }

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //获取文件写入的权限
                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // All listed permissions must be granted before the download starts.
                PermissionUtils.requestMultiPermissionsAll(getCurrentActivity(), perms, new PermissionUtils.PermissionGrant() {
                    @Override
                    public void onPermissionGranted() {
                        DownLoadUtil downLoadUtil = new DownLoadUtil(getCurrentActivity());
                        downLoadUtil.downloadAPK(longUrl, null);

                    }

                    @Override
                    public void onPermissionDenied(String[] permission, int[] grantResults) {
                        String refuseMsg = "下载失败,应用缺少文件读写权限。\n\n请前往\"设置\"-\"权限管理\"-打开所需权限。";
                        PermissionUtils.openSystemSetting(getCurrentActivity(), refuseMsg);
                    }
                });
            }
        });

    }

    @ReactMethod
    public void downloadApp(ReadableMap param) {
        if (getCurrentActivity() == null) return;
        // Maps that are not ReadableNativeMap are ignored. Each key is optional, and a missing key
        // leaves the AppUpdateInfo default.
        if (param != null && param instanceof ReadableNativeMap) {
            ReadableNativeMap requestMap = (ReadableNativeMap) param;
            final AppUpdateInfo appUpdateInfo = new AppUpdateInfo();
            if (requestMap.hasKey("updateTitle")) {
                appUpdateInfo.setTitle(requestMap.getString("updateTitle"));
            }
            if (requestMap.hasKey("updateMessage")) {
                appUpdateInfo.setContent(requestMap.getString("updateMessage"));
            }
            if (requestMap.hasKey("updateLevel")) {
                // updateLevel is read as an int, while the other keys are read as strings.
                appUpdateInfo.setLevel(requestMap.getInt("updateLevel"));
            }
            if (requestMap.hasKey("apkUrl")) {
                appUpdateInfo.setUrl(requestMap.getString("apkUrl"));
            }
            if (requestMap.hasKey("appVersion")) {
                appUpdateInfo.setAppVersion(requestMap.getString("appVersion"));
            }

            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // One AppUpdateUtil is created on first use and reused for every later update
                    // dialog from this module.
                    if (appUpdateUtil == null) {
                        appUpdateUtil = new AppUpdateUtil();
                    }
                    appUpdateUtil.showDialog(getCurrentActivity(),appUpdateInfo);
                }
            });
        }
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public String getName() {
        return "download";
    }
}
