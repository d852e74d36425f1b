/*
 * Requests Android runtime permissions and routes each result back to the callback that asked for
 * it. requestMultiPermissionsAll drops the permissions already held, stores the callback under a
 * new request code in a static map and asks the system. The activity must then pass its result to
 * requestPermissionsResult, which takes the callback out by that code and reports either a grant
 * or the denied permissions. openSystemSetting and startAppSettings send the user to the app's
 * system settings page, for permissions that were refused.
 */
package com.prirovia.market.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime permissions. Activities that request through here hand their
 * onRequestPermissionsResult to requestPermissionsResult.
 */
public class PermissionUtils {

    private static final int REQUEST_CODE_BASE = 1000;

    /**
     * Callbacks waiting for a system answer, keyed by request code; an entry is removed when its
     * result arrives, so a callback hears at most once.
     */
    private static final Map<Integer, PermissionGrant> pending = new HashMap<>();
    private static int nextRequest = 0;

    public interface PermissionGrant {
        void onPermissionGranted();

        void onPermissionDenied(String[] deniedPermissions, int[] deniedPermissionCodes);
    }

    /**
     * Asks for the permissions not granted yet; grant hears once all are granted, at once when
     * they already are.
     */
    public static void requestMultiPermissionsAll(Activity activity, String[] permissions, PermissionGrant grant) {
        if (activity == null) {
            return;
        }
        List<String> needed = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        if (needed.isEmpty()) {
            grant.onPermissionGranted();
            return;
        }
        // Codes cycle through 1000 to 1999: the first request gets 1000, the tenth 1009, and the
        // 1001st wraps back to 1000.
        int requestCode = REQUEST_CODE_BASE + (nextRequest++ % 1000);
        pending.put(requestCode, grant);
        ActivityCompat.requestPermissions(activity, needed.toArray(new String[0]), requestCode);
    }

    public static void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes not issued here, or already answered, find no callback and are ignored.
        PermissionGrant grant = pending.remove(requestCode);
        if (grant == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        List<Integer> deniedCodes = new ArrayList<>();
        // Stops at the shorter array, so mismatched lengths cannot index past either one.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                deniedCodes.add(grantResults[i]);
            }
        }
        // An empty grantResults array is reported as a denial with empty arrays, not as a grant.
        if (denied.isEmpty() && grantResults.length > 0) {
            grant.onPermissionGranted();
            return;
        }
        int[] codes = new int[deniedCodes.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = deniedCodes.get(i);
        }
        grant.onPermissionDenied(denied.toArray(new String[0]), codes);
    }

    /**
     * Shows message with a button to the app's settings page.
     */
    public static void openSystemSetting(final Activity activity, String message) {
        // The positive button opens the settings page; either button closes the dialog.
        D.show(activity, null, message, "取消", "去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    startAppSettings(activity);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the app's page in the system settings.
     */
    public static void startAppSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK lets a context that is not an activity start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
