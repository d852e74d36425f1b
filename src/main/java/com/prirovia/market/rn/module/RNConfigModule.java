/*
 * React Native module named "configure". It exposes app and device constants to JavaScript, lets
 * scripts signal load completion to RNLoadManager, and changes the status bar on the UI thread.
 */
package com.prirovia.market.rn.module;

import android.os.Build;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.prirovia.market.application.LoanApplication;
import com.prirovia.market.network.task.UIOnMainThread;
import com.prirovia.market.rn.manager.RNBundleManager;
import com.prirovia.market.rn.manager.RNLoadManager;
import com.prirovia.market.utils.ChannelUtil;
import com.prirovia.market.utils.L;
import com.prirovia.market.utils.SystemUtils;
import com.prirovia.market.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class RNConfigModule extends ReactContextBaseJavaModule {

    public RNConfigModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public Map<String, Object> getConstants() {

        // Builds a fresh map on each call from LoanApplication's config, build info and device
        // utilities.
        Map<String, Object> map = new HashMap<>();

        map.put("debug", LoanApplication.getInstance().getConfig().isDebugMode());
        map.put("environment", LoanApplication.getInstance().getConfig().getEnvironment());
        map.put("requestSalt", "REQUEST_SALT_PLACEHOLDER");
        // Mirrors the debug flag as the string "1" or "0" rather than a boolean.
        map.put("isLog", LoanApplication.getInstance().getConfig().isDebugMode() ? "1" : "0");
        map.put("packageName", LoanApplication.getInstance().getPackageName());
        map.put("channel", ChannelUtil.getChannel(LoanApplication.getInstance()));
        map.put("appVersion", Util.getVersionName(LoanApplication.getInstance()));
        // Sent as a string. It is "0" unless RNBundleManager.getBundleFile has loaded a downloaded
        // bundle first.
        map.put("bundleVersion", String.valueOf(RNBundleManager.getBundleVersion()));
        map.put("systemVersion", Build.VERSION.RELEASE);
        map.put("sdkVersion", Build.VERSION.SDK_INT);
        map.put("deviceId", SystemUtils.getDeviceUniqueID(LoanApplication.getInstance()));
        map.put("imei", SystemUtils.getIMEI(LoanApplication.getInstance()));
        map.put("model", Build.MODEL);
        map.put("hardware", Build.DEVICE);
        map.put("statusBarHeight", getStatusBarHeightDP());
        return map;
    }

    /**
     * Reports 0 when the status bar cannot be made transparent, so the page reserves no space for
     * it.
     */
    public static int getStatusBarHeightDP() {
        if (!SystemUtils.canTransparentStatusBar()) {
            return 0;
        }
        return SystemUtils.getStatusBarHeightDP(LoanApplication.getInstance());
    }

    @Override
    public String getName() {
        return "configure";
    }

    @ReactMethod
    public void loadAppPage() {
        L.v("configure========> loadAppPage");
        RNLoadManager.getInstance().loadRNCompleted();
    }

    @ReactMethod
    public void loadRNPageCompleted() {
        L.v("configure========> loadRNPageCompleted");
        RNLoadManager.getInstance().loadRNPageCompleted();
    }

    @ReactMethod
    public void transparentStatusBar() {
        if (getCurrentActivity() == null) {
            return;
        }
        // Status bar changes are posted to the UI thread because bridge methods are called off it.
        UIOnMainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SystemUtils.transparentStatusBar(getCurrentActivity());
            }
        });
    }

    @ReactMethod
    public void changeStatusBarStyle(String statusBarStyle, String callback) {
        if (getCurrentActivity() == null) {
            return;
        }
        UIOnMainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the exact string "black" gives true; any other value, including null, gives
                // false.
                SystemUtils.changeStatusBarTextColor(getCurrentActivity(), "black".equals(statusBarStyle));
            }
        });
    }
}
