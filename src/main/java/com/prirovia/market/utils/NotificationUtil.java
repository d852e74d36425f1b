/*
 * Finds out, using reflection on the app-ops service, whether this app may post notifications, by
 * checking the OP_POST_NOTIFICATION operation for the app's uid and package name.
 */
package com.prirovia.market.utils;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * descr：通知工具类
 */
public class NotificationUtil {

    private static int notificationId = 5000;

    /**
     * 检测通知权限是否打开
     */
    @SuppressLint("NewApi")
    public static boolean isNotificationEnabled(Context contex) {
        try {
            //前提：4.4+ 才能反射上 AppOpsManager 和字段值
            AppOpsManager appOpsManager = (AppOpsManager) contex.getSystemService(Context.APP_OPS_SERVICE);
            // checkOpNoThrow and OP_POST_NOTIFICATION are hidden members, so they are reached
            // through reflection.
            Method method = Class.forName(AppOpsManager.class.getName()).getMethod("checkOpNoThrow", int.class, int.class, String.class);
            Field fieldAppOpsNotifyType = Class.forName(AppOpsManager.class.getName()).getDeclaredField("OP_POST_NOTIFICATION");
            // The field is static, so the argument given to get is ignored.
            int value = (int) fieldAppOpsNotifyType.get(Integer.class);
            int result = (int) method.invoke(appOpsManager, value, contex.getApplicationInfo().uid, contex.getApplicationContext().getPackageName());
            // Only MODE_ALLOWED counts as enabled; every other mode returns false.
            return (result == AppOpsManager.MODE_ALLOWED);
        } catch (NoClassDefFoundError error) {
            error.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any reflection failure falls through to here, so the check reports enabled whenever it
        // cannot tell.
        return true;
    }

}
