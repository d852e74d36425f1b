/*
 * Opens the camera right away and turns its outcome into this activity's own result. A caller
 * starts it through startActivityForResult, onCreate launches the capture under CODE_CAMERA, and
 * onActivityResult reads the path in the static ImageUtils.cameraImagePath, replies and finishes.
 */
package com.prirovia.market.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.prirovia.market.base.BaseActivity;
import com.prirovia.market.utils.ImageUtils;
import com.prirovia.market.utils.PermissionUtils;

/**
 * Takes a photo with the system camera and returns its path under "path" in the result.
 */
public class CameraActivity extends BaseActivity {

    private static final int CODE_CAMERA = 401;

    public static void startActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CameraActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera is launched only on first creation, so a recreated activity keeps waiting for
        // the capture it already started instead of opening a second one.
        if (savedInstanceState == null) {
            ImageUtils.getInstance().openCameraImage(this, CODE_CAMERA, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CODE_CAMERA) {
            return;
        }
        // Both checks are needed: a cancelled capture, or one with no stored path, replies
        // RESULT_CANCELED.
        if (resultCode == Activity.RESULT_OK && ImageUtils.cameraImagePath != null) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("path", ImageUtils.cameraImagePath));
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.requestPermissionsResult(requestCode, permissions, grantResults);
    }
}
