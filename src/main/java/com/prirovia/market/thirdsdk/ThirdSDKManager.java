/*
 * Keeps one lazily created instance that stores the environment and debug flag given at
 * application start. initInApplication records both values in every process, but passes the flag
 * to L and NetLog only in the main process, whose name equals the package name.
 */
package com.prirovia.market.thirdsdk;

import android.app.Activity;
import android.app.Application;

import com.prirovia.market.network.util.NetLog;
import com.prirovia.market.utils.L;
import com.prirovia.market.utils.Util;

public class ThirdSDKManager {

    private static ThirdSDKManager instance;
    private boolean isDebug;
    private String environment;

    public static ThirdSDKManager getInstance() {
        if (instance == null) {
            synchronized (ThirdSDKManager.class) {
                if (instance == null) {
                    instance = new ThirdSDKManager();
                }
            }
        }
        return instance;
    }

    public void initInApplication(Application application, String environment, boolean isDebug) {
        this.isDebug = isDebug;
        this.environment = environment;
        //只在主进程中初始化
        if (application.getPackageName().equals(Util.getProcessName(android.os.Process.myPid()))) {
            L.writeDebugLogs(isDebug);//Debug日志开关
            NetLog.writeDebugLogs(isDebug);//Debug日志开关
        }
    }

    public void initInActivity(Activity activity) {

    }

    public void destroy() {

    }

}
