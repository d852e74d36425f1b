/*
 * Helpers for the status bar, screen metrics, device identifiers and memory logging. The status
 * bar methods change window flags and the system UI visibility bits of the activity's decor view,
 * each guarded by the API level that introduced them. The size methods read the platform's status
 * bar dimension and the display metrics. getDeviceUniqueID and getIMEI return an identifier
 * string, and getSystemMemory logs a snapshot of device and heap memory.
 */
package com.prirovia.market.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.prirovia.market.application.LoanApplication;

import java.util.UUID;

public class SystemUtils {

    /**
     * Drawing under a transparent status bar needs Android 5.0.
     */
    public static boolean canTransparentStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Lets the content run under a transparent status bar.
     */
    public static void transparentStatusBar(Activity activity) {
        if (activity == null || !canTransparentStatusBar()) {
            return;
        }
        Window window = activity.getWindow();
        // Clearing the translucent flag and asking the window to draw the system bar backgrounds
        // is what lets setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        // The layout flags are ORed into the existing ones, so content extends under the bar while
        // other visibility bits are kept.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Dark status bar text and icons when black is true, light ones otherwise (Android 6.0 on).
     */
    public static void changeStatusBarTextColor(Activity activity, boolean black) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // Only the light-status-bar bit is toggled, so flags set by transparentStatusBar survive.
        int flags = decorView.getSystemUiVisibility();
        if (black) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * Status bar height in px.
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's status_bar_height dimen by name; when the resource is absent
        // the result is 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * Status bar height in dp.
     */
    public static int getStatusBarHeightDP(Context context) {
        // Pixels divided by density and rounded: 72 px at density 3.0 gives 24 dp.
        return Math.round(getStatusBarHeight(context) / getDisplayMetrics(context).density);
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    /**
     * Display metrics of the context, or of the system when there is none.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        // A null context falls back to the system resources instead of throwing.
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        DisplayMetrics dm = resources.getDisplayMetrics();
        L.v("SystemUtils=====> displayMetrics: " + dm);
        return dm;
    }

    /**
     * ANDROID_ID, or an id made from the build's fields when there is none.
     */
    public static String getDeviceUniqueID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!Util.isEmpty(androidId)) {
            return androidId;
        }
        // The name-based UUID depends only on these build strings, so it stays the same across
        // calls on one device and is shared by devices with identical values.
        String build = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(build.getBytes()).toString();
    }

    /**
     * IMEI, or "" without the phone permission or where the system no longer gives it.
     */
    public static String getIMEI(Context context) {
        try {
            // Checked first so the telephony calls run only with READ_PHONE_STATE; the catch also
            // takes any exception thrown where the platform withholds the identifier.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei exists from Android 8.0; older versions use getDeviceId.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei != null ? imei : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Logs the device's memory and the app's heap.
     */
    public static void getSystemMemory() {
        ActivityManager am = (ActivityManager) LoanApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        Runtime runtime = Runtime.getRuntime();
        // Shifting right by 20 turns bytes into whole megabytes by truncation: 3,221,225,472 bytes
        // become 3072M. App used is the heap allocated so far minus its free part.
        L.v("SystemUtils=====> memory total: " + (info.totalMem >> 20) + "M  available: " + (info.availMem >> 20)
                + "M  low: " + info.lowMemory + "  app max: " + (runtime.maxMemory() >> 20) + "M  app used: "
                + ((runtime.totalMemory() - runtime.freeMemory()) >> 20) + "M");
    }
}
