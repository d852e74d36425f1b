/*
 * Sets up the app at start-up and hosts React Native. onCreate copies system properties into the
 * shared build config and then starts the third-party SDKs. The ReactNativeHost reads that config
 * for developer support and loads the bundle that RNBundleManager picks. The activity list lets
 * callers finish pages in bulk.
 */
package com.prirovia.market.application;

import android.app.Activity;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.prirovia.market.rn.handler.RNNativeModuleCallExceptionHandler;
import com.prirovia.market.rn.manager.RNBundleManager;
import com.prirovia.market.rn.module.RNReactPackage;
import com.prirovia.market.thirdsdk.ThirdSDKManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * desc : 应用Application，保存activity栈并提供RN宿主
 */
public class LoanApplication extends BaseApplication implements ReactApplication {

    /**
     * Set in onCreate, so getInstance returns null before the application is created.
     */
    private static LoanApplication instance;

    private final List<Activity> activityList = new ArrayList<>();

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Follows the rnDebug flag that onCreate copies from the "prirovia.rnDebug" property.
            return getConfig().isRnDebugMode();
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(new RNReactPackage());
        }

        @Override
        protected String getJSBundleFile() {
            // 使用已下载的bundle，没有时用内置的
            return RNBundleManager.getBundleFile(LoanApplication.this);
        }

        @Override
        protected NativeModuleCallExceptionHandler getNativeModuleCallExceptionHandler() {
            return new RNNativeModuleCallExceptionHandler();
        }
    };

    public static LoanApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Without the property the environment is "release", and only that exact value turns debug
        // mode off.
        String environment = System.getProperty("prirovia.environment", "release");
        globalConfig(environment);
        AppBuildConfig config = getConfig();
        config.setDebugMode(!"release".equals(environment));
        String baseUrl = System.getProperty("prirovia.baseUrl");
        if (baseUrl != null) {
            config.setBaseUrl(baseUrl);
        }
        // Boolean.getBoolean is true only when the property equals "true", ignoring case, so this
        // line can turn the switch on but never off.
        if (Boolean.getBoolean("prirovia.switch")) {
            config.setSwitch(true);
        }
        config.setRnDebugMode(Boolean.getBoolean("prirovia.rnDebug"));
        // Runs last so the SDKs see the final environment and debug flag.
        ThirdSDKManager.getInstance().initInApplication(this, environment, config.isDebugMode());
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    public void setSwitch(boolean isSwitch) {
        getConfig().setSwitch(isSwitch);
    }

    /**
     * Callers add and remove activities themselves; the list allows duplicates, and removeActivity
     * drops only the first match.
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭所有activity
     */
    public void exitAllActivity() {
        // Iterates over a copy so the list can change during the loop without a
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
        activityList.clear();
    }

    /**
     * 关闭除指定activity外的所有activity
     */
    public void exitAllExceptSpecify(Activity specify) {
        for (Activity activity : new ArrayList<>(activityList)) {
            // Compares by identity, so specify stays in the list and is not finished.
            if (activity != specify) {
                activity.finish();
                activityList.remove(activity);
            }
        }
    }

    /**
     * 关闭栈中指定类型的activity
     */
    public void popStackActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activityList)) {
            // Matches the exact class: subclasses of cls stay open, while every instance of cls is
            // finished and removed.
            if (activity.getClass() == cls) {
                activity.finish();
                activityList.remove(activity);
            }
        }
    }
}
