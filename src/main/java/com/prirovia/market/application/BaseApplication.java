/*
 * Base Application that creates the single AppBuildConfig in onCreate, lets subclasses fill it
 * through globalConfig, and pins the font scale to 1 so the system font-size setting does not
 * resize the app's text.
 */
package com.prirovia.market.application;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * desc : Application基类
 */
public abstract class BaseApplication extends Application {

    private AppBuildConfig config = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, config is null, so globalConfig and getConfig must not be used before
        // onCreate.
        config = new AppBuildConfig();
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        // For example, a system scale of 1.3 is reset to 1; once it is 1, later calls skip the
        // update.
        if (configuration.fontScale != 1) {
            // 1 设置正常字体大小的倍数
            configuration.fontScale = 1;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    protected void globalConfig(String buildEnvironment){
        config.globalConfig(buildEnvironment);
    }

    public AppBuildConfig getConfig() {
        return config;
    }

}
