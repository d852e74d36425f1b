/*
 * Tests the RN page's native tools against a fresh stub server for each test, with the debug
 * environment property set for the whole class. Setup resets FileProvider's root cache, starts the
 * server, and points the app's config at it. It then adds an accelerometer, builds MainActivity,
 * waits for the React context and clears the intents that setup started. Each test drives a JS
 * module through JSSide and checks the dialogs, started intents and files that result. The helpers
 * count folder entries, click a dialog row by its label, and complete a DownloadManager request
 * and return the intent that completion started.
 */
package com.prirovia.market.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.JSSide;
import com.facebook.react.uimanager.UIManagerModule;
import com.prirovia.market.R;
import com.prirovia.market.TestWaits;
import com.prirovia.market.activity.logActivity.LogCatDetailActivity;
import com.prirovia.market.activity.logActivity.LogCatListActivity;
import com.prirovia.market.application.LoanApplication;
import com.prirovia.market.network.resetUsage.HomeRestUsage;
import com.prirovia.market.utils.FileUtil;
import com.prirovia.market.utils.logCatHelper.LogCatHelper;
import com.prirovia.market.views.TitleBarLayout;
import com.prirovia.stubserver.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The RN page's native tools, in debug mode: the log screens a shake opens (Job 3), the update
 * dialog of download.downloadApp (Job 5), the web view's download dialog (Job 6) and download.downloadFromUrl
 * through the system DownloadManager (Job 7).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The name of a file the stub server serves from its sample "files" folder; its size there is
     * the expected size of every download.
     */
    private static final String APK = "market-1.0.0.apk";

    private final LoanApplication app = LoanApplication.getInstance();
    private StubServer server;
    private MainActivity main;
    private JSSide js;

    @BeforeClass
    public static void debugMode() {
        // Set before any test in the class, so every activity built here runs in debug mode.
        System.setProperty("prirovia.environment", "debug");
    }

    @AfterClass
    public static void releaseMode() {
        System.clearProperty("prirovia.environment");
    }

    @Before
    public void setUp() throws Exception {
        // Reset before each test so FileProvider builds its roots from this test's folders.
        TestWaits.setStatic(FileProvider.class, "sCache", new HashMap<>());
        server = StubServer.start(new File("stubs/server/sample"));
        // Each test has its own server, so the app's base URL is set anew each time.
        app.getConfig().setBaseUrl(server.baseUrl());
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Added before the activity is built, so getDefaultSensor(TYPE_ACCELEROMETER) returns a
        // sensor for the shake event.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        js = JSSide.of(JSSide.awaitContext(((ReactApplication) app).getReactNativeHost().getReactInstanceManager()));
        // Drops the intents started while the activity was set up, so getNextStartedActivity later
        // returns only those started by the test itself.
        shadowOf(main).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A folder that does not exist yet lists as null and counts as 0, so the wait on it can run
     * before the folder is created.
     */
    private static int count(File dir) {
        String[] names = dir.list();
        return names == null ? 0 : names.length;
    }

    /**
     * Clicks the first TextView row in the dialog's viewLayout whose text equals the label
     * exactly, and fails if there is none.
     */
    private static void select(Dialog dialog, String label) {
        LinearLayout rows = dialog.findViewById(R.id.viewLayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof TextView && label.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void shakeOpensTheLogScreens() {
        // Logs of a request answer and of JS, written by TaskManager tasks.
        new HomeRestUsage().checkBundle(app, 1001, null);
        // Each JS log becomes one file in the "other" log folder, named with its tag at the end.
        js.call("nativeDebug", "log", "older", "{\"n\":1}");
        js.call("nativeDebug", "log", "newer", "{\"n\":2}");
        File requests = new File(LogCatHelper.getInstance().getFileDir("request/"));
        File others = new File(LogCatHelper.getInstance().getFileDir("other/"));
        // One request log for the bundle check and two other logs for the JS calls.
        TestWaits.until(() -> count(requests) == 1 && count(others) == 2);
        for (File file : others.listFiles()) {
            if (file.getName().endsWith("-older")) {
                file.setLastModified(System.currentTimeMillis() - 60000);
            }
        }

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Readings of 25, 20 and 15 give a magnitude of sqrt(1250), about 35.4 m/s², far above
        // gravity's 9.8.
        SensorEvent shake = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                new float[]{25f, 20f, 15f}).build();
        shadowOf(sensors).sendSensorEventToListeners(shake);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(LogCatListActivity.class.getName(), opened.getComponent().getClassName());

        LogCatListActivity logs = Robolectric.buildActivity(LogCatListActivity.class, opened).setup().get();
        ListView list = logs.findViewById(R.id.listView);
        TitleBarLayout title = logs.findViewById(R.id.titleBarLayout);
        // The list opens on the request logs, which hold the single bundle-check answer.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        LogCatDetailActivity detail = Robolectric.buildActivity(LogCatDetailActivity.class,
                shadowOf(logs).getNextStartedActivity()).setup().get();
        String text = ((TextView) detail.findViewById(R.id.textView)).getText().toString();
        assertTrue(text, text.contains("/api/proxy") && text.contains("\"success\" : true"));

        // Tapping the title opens the dialog that chooses the log category.
        title.getTitle().performClick();
        select(ShadowDialog.getLatestDialog(), "其他日志");
        assertEquals("其他日志", title.getTitle().getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(((String) list.getAdapter().getItem(0)).endsWith("-newer"));

        // A long press opens the test page and clears nothing.
        long down = SystemClock.uptimeMillis();
        // The press is held by idling the looper for one second, longer than the platform's
        // default long-press timeout, before the up event.
        title.getRightBtn().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        title.getRightBtn().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TestActivity.class.getName(), shadowOf(logs).getNextStartedActivity().getComponent().getClassName());
        // The long press leaves the count and the folder as they were.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(others.exists());

        // A short press clears only the category shown, so the request logs stay.
        title.getRightBtn().performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(others.exists());
        assertTrue(requests.exists());

        title.getTitle().performClick();
        select(ShadowDialog.getLatestDialog(), "清空所有日志");
        // Clearing everything removes the whole log folder in the background, hence the wait.
        TestWaits.until(() -> !new File(FileUtil.getLogPath()).exists());
    }

    @Test
    public void updateDialogDownloadsAndInstallsOrCancels() throws Exception {
        long size = new File("stubs/server/sample/files/" + APK).length();
        Map<String, Object> update = new HashMap<>();
        update.put("updateTitle", "新版本");
        update.put("updateMessage", "修复问题");
        // Level 0 is the plain update; level 1 below is the forced one.
        update.put("updateLevel", 0);
        update.put("appVersion", "1.0.1");
        update.put("apkUrl", server.baseUrl() + "/files/" + APK);

        js.call("download", "downloadApp", update);
        TestWaits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新版本", ((TextView) dialog.findViewById(R.id.titleTxtView)).getText().toString());
        ProgressBar progress = dialog.findViewById(R.id.progressBar);
        // The dialog's button starts the download; the dialog closes once it ends.
        dialog.findViewById(R.id.btnTxtView).performClick();
        TestWaits.until(() -> !dialog.isShowing());
        assertEquals(100, progress.getProgress());
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is saved under the app's name, so its length must equal the served APK's size.
        File apk = new File(FileUtil.getApkPath(), app.getString(R.string.app_name) + ".apk");
        assertEquals(size, apk.length());

        // A forced update: cancelling the download deletes the file and closes the app.
        update.put("updateLevel", 1);
        js.call("download", "downloadApp", update);
        // Waits for a dialog other than the first one, so the old dialog's state cannot satisfy
        // the check.
        TestWaits.until(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog forced = ShadowDialog.getLatestDialog();
        // Deleting the first download lets the loop below watch the new file grow from nothing.
        apk.delete();
        forced.findViewById(R.id.btnTxtView).performClick();
        // Polls for up to 500 × 10 ms, about five seconds, without idling the main looper, until
        // the file reaches full size.
        for (int i = 0; i < 500 && apk.length() < size; i++) {
            Thread.sleep(10);
        }
        // Once the forced download ends, its button reads "退出", and pressing it deletes the file
        // and finishes the activity.
        assertEquals("退出", ((TextView) forced.findViewById(R.id.btnTxtView)).getText().toString());
        forced.findViewById(R.id.btnTxtView).performClick();
        assertFalse(apk.exists());
        assertTrue(main.isFinishing());
    }

    @Test
    public void webViewDownloadShowsDownloadDialogThenInstalls() {
        // A download link in the JS side's web view, with storage granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UIManagerModule uiManager = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule(UIManagerModule.class);
        // Creates the native view for the JS name "AndroidWebView" with tag 900 and no props, as
        // the JS side would.
        WebView webView = (WebView) uiManager.createView(900, "AndroidWebView", new HashMap<String, Object>());
        // Empty user agent, content disposition and mime type, and a length of 0, as a bare link
        // would give.
        shadowOf(webView).getDownloadListener().onDownloadStart(server.baseUrl() + "/files/" + APK, "", "", "", 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TestWaits.until(() -> !dialog.isShowing());
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progressBar)).getProgress());
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue(install.getData().getPath().endsWith("/" + APK));
        assertEquals(new File("stubs/server/sample/files/" + APK).length(), new File(FileUtil.getDownloadPath(), APK).length());
    }

    @Test
    public void downloadFromUrlAsksForStorageThenUsesDownloadManager() {
        String url = server.baseUrl() + "/files/" + APK;
        js.call("download", "downloadFromUrl", url);
        TestWaits.until(() -> shadowOf(main).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Denying the request must show the alert about the missing storage permission instead of
        // downloading.
        TestWaits.answerPermissions(main, request.requestCode, request.requestedPermissions, PackageManager.PERMISSION_DENIED);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(refused).getMessage().toString().startsWith("下载失败,应用缺少文件读写权限"));

        // Granted: the download goes to the system's DownloadManager, whose completion installs it.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        // Registers the system downloads provider package in the shadow PackageManager, which has
        // no such package unless one is installed.
        shadowOf(app.getPackageManager()).installPackage(downloads);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(main).clearNextStartedActivities();
        String other = server.baseUrl() + "/files/other.apk";
        // Two different URLs, so each completion can be matched to its own file.
        js.call("download", "downloadFromUrl", url);
        js.call("download", "downloadFromUrl", other);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowManager = shadowOf(manager);
        TestWaits.until(() -> shadowManager.getRequestCount() == 2);
        long id = 0;
        // Request ids start wherever the shadow's counter stands, so the first used id is searched
        // for, and the second download is taken to be the next id.
        while (shadowManager.getRequest(id) == null) {
            id++;
        }
        assertEquals(url, shadowOf(shadowManager.getRequest(id)).getUri().toString());
        assertEquals(other, shadowOf(shadowManager.getRequest(id + 1)).getUri().toString());

        // Each completion is installed once, by the download it belongs to.
        Intent install = complete(shadowManager, id);
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/" + APK));
        // A completion starts exactly one install, and only for the file of the download it
        // belongs to.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(complete(shadowManager, id + 1).getData().getPath().endsWith("/other.apk"));
    }

    /**
     * Marks the request successful, broadcasts its completion with that id, runs the main looper
     * so the receiver acts, and returns the activity that this started.
     */
    private Intent complete(ShadowDownloadManager downloads, long id) {
        shadowOf(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }
}
