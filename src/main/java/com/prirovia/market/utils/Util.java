/*
 * Small app-wide helpers: string emptiness, version and label lookups, FileProvider uris, process
 * names, apk installation and dp to px conversion. getProcessName queries the ActivityManager of
 * the application instance, so that instance must exist. getFileUri is what installAPK uses to
 * share the apk with the installer.
 */
package com.prirovia.market.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.prirovia.market.application.LoanApplication;

import java.io.File;
import java.util.List;

public class Util {

    public static boolean isEmpty(String str) {
        // Only null and zero length count as empty; a string of spaces is not empty.
        return str == null || str.length() == 0;
    }

    public static String getVersionName(Context context) {
        try {
            // A failed package lookup is printed and gives an empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(info).toString();
    }

    /**
     * Content uri of a file of the app, served by the app's FileProvider.
     */
    public static Uri getFileUri(Context context, File file) {
        // The authority is the package name plus .fileprovider, so the manifest's provider must
        // declare that authority and a path that covers file, or getUriForFile throws.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Name of the process with the given pid, or null when it is not one of the app's.
     */
    public static String getProcessName(int pid) {
        ActivityManager am = (ActivityManager) LoanApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null list, or no entry with the pid, falls through to null.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    /**
     * Opens the system installer on the apk at filePath.
     */
    public static void installAPK(Context context, String filePath) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(getFileUri(context, new File(filePath)), "application/vnd.android.package-archive");
            // The read grant lets the installer open the content uri, and NEW_TASK allows a
            // context that is not an activity. Errors, including those from getUriForFile, are
            // printed and swallowed.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 45 dp at density 2.75 is
        // 123.75, which gives 124 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
