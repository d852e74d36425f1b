/*
 * Writes verbose and error logs under one fixed tag. This only happens after writeDebugLogs(true)
 * turns logging on; until then every call does nothing.
 */
package com.prirovia.market.network.util;

import android.util.Log;

public class NetLog {

    public static boolean isDebug;

    private static String tag = "prirovia";

    public static void writeDebugLogs(boolean isDebug) {
        NetLog.isDebug = isDebug;
    }

    public static void v(String s) {

        if (isDebug) {
            Log.v(tag, s);
        }
    }

    public static void e(String s) {
        if (isDebug) {
            Log.e(tag, s);
        }
    }
}
