/*
 * Wraps android.util.Log so verbose, debug and error messages go out under one fixed tag only
 * while the static isDebug flag is true; the flag starts out false until writeDebugLogs sets it.
 */
package com.prirovia.market.utils;

import android.util.Log;

/**
 * <p> 日志类 </p>
 */
public class L {

    public static boolean isDebug;

    private static String tag      = "prirovia";

    public L() {

    }

    /**
     * 设置是否开启日志
     * @param debug true：开启日志；false:关闭日志
     */
    public static void writeDebugLogs(boolean debug) {
        isDebug = debug;
    }

    public static void v(String msg) {
        if (isDebug) {
            Log.v(tag, msg);
        }
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }

}
