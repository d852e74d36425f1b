/*
 * Walks TestActivity's list under Robolectric. Item 0 shows the update dialog, and item 1 starts
 * CameraActivity for result. CameraActivity is then built twice from that same intent: once with
 * storage permission refused, leading to an app-settings offer, and once with it granted, leading
 * to a capture into the camera folder. The camera feature and CAMERA permission are set as granted
 * first, so only storage permissions get requested. setUp empties FileProvider's static path cache
 * so the provider resolves against the current application's directories.
 */
package com.prirovia.market.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.prirovia.market.R;
import com.prirovia.market.TestWaits;
import com.prirovia.market.application.LoanApplication;
import com.prirovia.market.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: the test page's update dialog sample and its camera test, with the camera's permission
 * asked, refused (settings offered) and granted.
 */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    private final LoanApplication app = LoanApplication.getInstance();

    @Before
    public void setUp() {
        // FileProvider keeps its resolved path strategies in this static map. A fresh map stops
        // directories cached by an earlier test from being reused.
        TestWaits.setStatic(FileProvider.class, "sCache", new HashMap<>());
    }

    @Test
    public void updateDialogSampleAndCameraPhoto() {
        TestActivity page = Robolectric.buildActivity(TestActivity.class).setup().get();
        ListView list = page.findViewById(R.id.listView);

        // A null view with position and id 0 selects the first item, the update dialog sample.
        list.performItemClick(null, 0, 0);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals("发现新版本", ((TextView) update.findViewById(R.id.titleTxtView)).getText().toString());
        update.dismiss();

        // Position 1 is the camera test, which starts CameraActivity for result.
        list.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        // The page expects the photo result under request code 1.
        assertEquals(1, camera.requestCode);

        // Camera hardware and CAMERA permission are available, so storage is all that remains to
        // ask for.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        // Refused: only what was missing is asked for, then the settings page is offered.
        CameraActivity refused = Robolectric.buildActivity(CameraActivity.class, camera.intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(refused).getLastRequestedPermission();
        // Exactly the two storage permissions, in this order. CAMERA is absent because it is
        // already granted.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                request.requestedPermissions);
        // Clears anything started during setup, so the next started activity read below is the
        // settings page.
        shadowOf(refused).clearNextStartedActivities();
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(settings).getMessage().toString().startsWith("打开摄像头失败"));
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the button's click posted to the main looper before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent appSettings = shadowOf(refused).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.getAction());
        // The settings page must open on this app's own details.
        assertEquals(Uri.parse("package:" + app.getPackageName()), appSettings.getData());

        // Granted: the system camera writes into a file of the app's camera folder.
        CameraActivity granted = Robolectric.buildActivity(CameraActivity.class, camera.intent).setup().get();
        request = shadowOf(granted).getLastRequestedPermission();
        // Cleared again, so the only activity started for result below is the camera capture.
        shadowOf(granted).clearNextStartedActivities();
        granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult capture = shadowOf(granted).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must come from the app's own FileProvider authority, not be a raw file
        // path.
        assertEquals(app.getPackageName() + ".fileprovider", output.getAuthority());

        // The capture result carries null data, so the photo path must come from CameraActivity's
        // own state.
        shadowOf(granted).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(granted.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(granted).getResultCode());
        File photo = new File(shadowOf(granted).getResultIntent().getStringExtra("path"));
        assertTrue(photo.exists());
        // The photo must have been created directly inside the DCIM camera directory.
        assertEquals(new File(FileUtil.getDCIMCameraPath()).getAbsolutePath(), photo.getParent());
    }
}
