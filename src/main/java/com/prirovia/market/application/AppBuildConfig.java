/*
 * Holds app-wide build settings. globalConfig resets every field to fixed values, taking only the
 * environment from the caller, and for any environment other than "release" turns on StrictMode
 * thread and VM policies that detect all checks and log the violations. The setters can change
 * single fields afterwards; a later globalConfig call overwrites those changes.
 */
package com.prirovia.market.application;

import android.os.StrictMode;

import com.prirovia.market.entities.BaseObject;

/**
 * desc : 全局构建配置
 */
public class AppBuildConfig extends BaseObject {

    // 包名
    private String applicationId = null;

    // 环境
    private String environment = null;

    // 接口地址
    private String baseUrl = null;

    // 是否开启大切换
    private boolean isSwitch = false;

    // 是否开启调试模式
    private boolean debugMode = false;

    // RN是否开启调试模式
    private boolean rnDebugMode = false;

    /**
     * Each call resets all six fields, discarding earlier setter changes.
     */
    public void globalConfig(String environment) {
        this.environment = environment;
        applicationId = "com.prirovia.market";
        baseUrl = "http://proxy.example";
        isSwitch = false;
        debugMode = false;
        rnDebugMode = false;

        // 开发阶段启用线程策略和VM策略
        if(!"release".equals(environment)){
            // penaltyLog only records violations, so the app keeps running; the thread policy
            // covers only the thread that calls globalConfig.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
        }
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public boolean isSwitch() {
        return isSwitch;
    }

    public void setSwitch(boolean aSwitch) {
        isSwitch = aSwitch;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isRnDebugMode() {
        return rnDebugMode;
    }

    public void setRnDebugMode(boolean rnDebugMode) {
        this.rnDebugMode = rnDebugMode;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }
}
