/*
 * Drives the app's React Native native modules by module and method name through JSSide, as JS
 * would, against the context the application's ReactNativeHost creates once MainActivity is set
 * up. Before each test, launch empties FileProvider's static cache, builds and resumes the
 * activity and waits for the React context. The helpers then play the device's side: answering
 * started activities through a pause, result and resume cycle, writing small JPEG files, and
 * recreating the screen without resuming it so that no activity is current. Assertions read what
 * the modules send back to recorded callbacks and promises, as well as dialogs, started intents
 * and log files.
 */
package com.prirovia.market.rn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.prirovia.market.TestWaits.map;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.JSSide;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.prirovia.market.R;
import com.prirovia.market.TestWaits;
import com.prirovia.market.activity.MainActivity;
import com.prirovia.market.application.LoanApplication;
import com.prirovia.market.rn.manager.RNLoadManager;
import com.prirovia.market.utils.FileUtil;
import com.prirovia.market.utils.ImageUtils;
import com.prirovia.market.utils.logCatHelper.LogCatHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Job 8: the native modules of RNReactPackage, called by name as JS calls them, in the context
 * that LoanApplication's host builds for MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeModulesTest {
    /**
     * The intent action the image picker starts cropping with; tests compare started intents
     * against it to know the crop step was reached.
     */
    private static final String CROP = "com.android.camera.action.CROP";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ReactContext context;
    private JSSide js;

    @Before
    public void launch() {
        // FileProvider keeps its path strategies in a static cache, and replacing it with an empty
        // map stops a strategy built in an earlier test from being reused here.
        TestWaits.setStatic(FileProvider.class, "sCache", new HashMap<>());
        // setup() runs create, start, resume and visible, so the activity is current when modules
        // look for one.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Blocks until the application's instance manager yields a context, so the calls that
        // follow find the modules registered on it.
        context = JSSide.awaitContext(LoanApplication.getInstance().getReactNativeHost().getReactInstanceManager());
        js = JSSide.of(context);
    }

    /**
     * Runs the main looper's queued tasks; work that modules post to the UI thread only takes
     * effect after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A map JS did not send through the bridge.
     */
    private static ReadableMap nonNative(final String key, final boolean value) {
        // Only hasKey and getBoolean answer: hasKey is true for the one given key only, getBoolean
        // returns the value for any name, and getInt and getString throw, so any code that reads
        // more than a boolean from it fails.
        return new ReadableMap() {
            public boolean hasKey(String name) {
                return key.equals(name);
            }

            public boolean getBoolean(String name) {
                return value;
            }

            public int getInt(String name) {
                throw new UnsupportedOperationException();
            }

            public String getString(String name) {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Creates the parent folders and writes a 40x30 ARGB bitmap as a JPEG at quality 90, returning
     * the same file so the call can be nested where a path is expected.
     */
    private static File jpeg(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private Intent nextForResult() {
        // Pops the next intent the activity started for a result from the shadow's queue, so each
        // call sees the following one.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /**
     * As on a device: the screen pauses for the started activity, gets its result, then resumes.
     */
    private void answer(Intent request, int resultCode, Intent data) {
        controller.pause();
        // receiveResult looks up the request code the activity used for this exact intent, so
        // request must be the one returned by nextForResult.
        shadowOf(activity).receiveResult(request, resultCode, data);
        controller.resume();
    }

    private void pickFromAlbum(File picked) {
        // Answers the pending pick with RESULT_OK and a file Uri as the intent data, the way an
        // album app returns the chosen image.
        answer(nextForResult(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    /**
     * The screen closed and opened anew, created but not yet resumed: React Native runs with no
     * current activity.
     */
    private void reopenWithoutResume() {
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        // js is rebuilt on the context awaited after recreation, so later calls go to the context
        // now in use.
        context = JSSide.awaitContext(LoanApplication.getInstance().getReactNativeHost().getReactInstanceManager());
        js = JSSide.of(context);
    }

    private static int count(File dir) {
        String[] names = dir.list();
        // dir.list() gives null while the folder does not exist yet; that counts as zero, so
        // polling can start before any log is written.
        return names == null ? 0 : names.length;
    }

    @Test
    public void configureGivesConstantsAndReportsLoadingToTheScreens() {
        // constants() returns the module's exported constants; this build reports the release
        // environment, no debug and its application id.
        Map<String, Object> constants = js.constants("configure");
        assertEquals("release", constants.get("environment"));
        assertEquals(false, constants.get("debug"));
        assertEquals("com.prirovia.market", constants.get("packageName"));

        // A one-element array lets the lambda set a flag the test reads afterwards, since captured
        // locals must be effectively final.
        final boolean[] rnLoaded = {false};
        RNLoadManager.getInstance().setRNLoadListener(() -> rnLoaded[0] = true);
        // The flag is checked with no idle in between, so loadAppPage must notify RNLoadManager's
        // listener on the calling thread.
        js.call("configure", "loadAppPage");
        assertTrue(rnLoaded[0]);

        // A bare activity registered with the application takes the place of an earlier screen;
        // loadRNPageCompleted must finish it while MainActivity keeps running.
        Activity splash = Robolectric.buildActivity(Activity.class).create().get();
        LoanApplication.getInstance().addActivity(splash);
        js.call("configure", "loadRNPageCompleted");
        assertTrue(splash.isFinishing());
        assertFalse(activity.isFinishing());

        // The style change is posted to the UI thread, so idle runs it before the decor view's
        // light-status-bar flag is read; "black" must set that flag.
        js.call("configure", "changeStatusBarStyle", "black", null);
        idle();
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
    }

    @Test
    public void imagePickerChoosesAlbumCropsAndAnswersEvenForQualityOutOfRange() throws IOException {
        // Storage permissions are granted up front so the picker goes straight to its chooser
        // dialog instead of asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JSSide.RecordingCallback callback = new JSSide.RecordingCallback();
        // 150 lies above 100, the highest quality Bitmap.compress takes, yet the picker must still
        // answer the callback.
        js.call("imagePicker", "showImagePicker", map("quality", 150), callback);
        idle();
        Dialog chooser = ShadowDialog.getLatestDialog();
        ((ViewGroup) chooser.findViewById(R.id.viewLayout)).getChildAt(0).performClick();
        idle();

        // The picked file sits in FileUtil's DCIM camera folder; once it comes back, the picker
        // starts a crop request for a result.
        pickFromAlbum(jpeg(new File(FileUtil.getDCIMCameraPath(), "picked.jpg")));
        Intent crop = nextForResult();
        assertEquals(CROP, crop.getAction());
        // The crop output is written to ImageUtils.cropImagePath before answering, because the
        // picker reads the cropped image from that path while the answer carries no data.
        jpeg(new File(ImageUtils.cropImagePath));
        answer(crop, Activity.RESULT_OK, null);

        // The first argument of the first callback call is the image map: the name of a copy of
        // the crop, a positive size and a file Uri.
        ReadableNativeMap image = (ReadableNativeMap) callback.calls().get(0)[0];
        assertEquals("IMG_crop_copy.jpg", image.getString("fileName"));
        assertTrue(Long.parseLong(image.getString("fileSize")) > 0);
        assertTrue(image.getString("uri").startsWith("file://"));
    }

    @Test
    public void imagePickerIgnoresCancelledPicksAndOptionsOutsideNativeMaps() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picked = jpeg(new File(FileUtil.getDCIMCameraPath(), "picked.jpg"));
        JSSide.RecordingCallback cancelled = new JSSide.RecordingCallback();
        // With allowsEditing false the library opens without a crop step; a cancelled pick must
        // leave the callback uncalled.
        js.call("imagePicker", "launchImageLibrary", map("allowsEditing", false), cancelled);
        idle();
        answer(nextForResult(), Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.calls().isEmpty());

        JSSide.RecordingCallback uncropped = new JSSide.RecordingCallback();
        // With editing off, a pick answers the callback once and starts no crop.
        js.call("imagePicker", "launchImageLibrary", map("allowsEditing", false), uncropped);
        idle();
        pickFromAlbum(picked);
        assertEquals(1, uncropped.calls().size());

        // The same option in a map built outside the bridge is not honoured: the pick still goes
        // on to a crop request.
        js.call("imagePicker", "launchImageLibrary", nonNative("allowsEditing", false), new JSSide.RecordingCallback());
        idle();
        pickFromAlbum(picked);
        assertEquals(CROP, nextForResult().getAction());
    }

    @Test
    public void modulesNeedingAnActivityDoNothingWithoutOne() {
        // With no current activity, every module call below must return without a dialog, a
        // callback answer or a crash.
        reopenWithoutResume();
        JSSide.RecordingCallback login = new JSSide.RecordingCallback();
        JSSide.RecordingCallback notify = new JSSide.RecordingCallback();
        js.call("imagePicker", "showImagePicker", map(), new JSSide.RecordingCallback());
        js.call("download", "downloadApp", map("apkUrl", "http://download.example/app.apk"));
        js.call("sdkManager", "oneKeyLogin", login);
        js.call("Util", "checkNotifyPermission", notify);
        idle();
        // A null latest dialog shows that neither the picker's chooser nor the update dialog
        // appeared.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(login.calls().isEmpty());
        assertTrue(notify.calls().isEmpty());
    }

    @Test
    public void emptyArgumentsGetNoAnswerAndAMissingAssetAnEmptyMap() {
        JSSide.RecordingCallback empty = new JSSide.RecordingCallback();
        JSSide.RecordingCallback missing = new JSSide.RecordingCallback();
        JSSide.RecordingCallback pay = new JSSide.RecordingCallback();
        // An empty path gets no answer at all, while a file name that is not among the assets
        // answers with a map that lacks fileJson.
        js.call("fileUtil", "readFile", "", empty);
        js.call("fileUtil", "readFile", "missing.json", missing);
        js.call("sdkManager", "aliPay", "", pay);
        // An empty download URL must not reach the storage permission request that a real URL
        // triggers in ReactScreenTest.
        js.call("download", "downloadFromUrl", "");
        idle();
        assertTrue(empty.calls().isEmpty());
        assertFalse(((ReadableNativeMap) missing.calls().get(0)[0]).hasKey("fileJson"));
        assertTrue(pay.calls().isEmpty());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void downloadAppShowsTheUpdateDialog() {
        // The dialog shows the title and message as given and prefixes the version with v, so
        // "2.0.0" is displayed as "v2.0.0".
        js.call("download", "downloadApp", map("updateTitle", "新版本", "updateMessage", "修复问题", "updateLevel", 0,
                "apkUrl", "http://download.example/app.apk", "appVersion", "2.0.0"));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("新版本", ((TextView) dialog.findViewById(R.id.titleTxtView)).getText().toString());
        assertEquals("修复问题", ((TextView) dialog.findViewById(R.id.contentTxtView)).getText().toString());
        assertEquals("v2.0.0", ((TextView) dialog.findViewById(R.id.versionTxtView)).getText().toString());
    }

    @Test
    public void sdkManagerAnswersAsWritten() {
        JSSide.RecordingCallback token = new JSSide.RecordingCallback();
        JSSide.RecordingCallback wxPay = new JSSide.RecordingCallback();
        JSSide.RecordingCallback aliPay = new JSSide.RecordingCallback();
        JSSide.RecordingCallback login = new JSSide.RecordingCallback();
        JSSide.RecordingPromise location = new JSSide.RecordingPromise();
        // None of these calls is followed by idle, so each answer must come back synchronously on
        // the calling thread.
        js.call("sdkManager", "fetchToken", token);
        js.call("sdkManager", "location", location);
        js.call("sdkManager", "wxPay", map("orderId", "1"), wxPay);
        js.call("sdkManager", "aliPay", "order", aliPay);
        js.call("sdkManager", "oneKeyLogin", login);

        // fetchToken answers with an empty map, and location rejects with code "-1" and a fixed
        // message; both pay methods and oneKeyLogin answer with -1 and a fixed failure text.
        assertTrue(((ReadableNativeMap) token.calls().get(0)[0]).toHashMap().isEmpty());
        assertTrue(location.rejected());
        assertEquals("-1", location.code());
        assertEquals("不支持定位", location.message());
        assertArrayEquals(new Object[]{-1, "支付失败"}, wxPay.calls().get(0));
        assertArrayEquals(new Object[]{-1, "支付失败"}, aliPay.calls().get(0));
        assertArrayEquals(new Object[]{-1, "失败"}, login.calls().get(0));
    }

    @Test
    public void viewUtilPutsTheActivityUnderAViewMadeWithoutOne() {
        reopenWithoutResume();
        // Tag 5 is created while no activity is current, so after the activity resumes the view's
        // base context is still not the activity.
        View view = context.getNativeModule(UIManagerModule.class).createView(5, "AndroidPullRefreshHeaderContainerView", null);
        // Resuming makes the new activity current, which correctContext needs in order to rewrap
        // the view.
        controller.start().resume();
        assertNotSame(activity, ((ContextWrapper) view.getContext()).getBaseContext());

        JSSide.RecordingPromise corrected = new JSSide.RecordingPromise();
        JSSide.RecordingPromise unknown = new JSSide.RecordingPromise();
        // Tag 5 gets the activity as its base context, and the unknown tag 99 still resolves, so
        // JS is never rejected for a missing view.
        js.call("viewUtil", "correctContext", 5, corrected);
        js.call("viewUtil", "correctContext", 99, unknown);
        idle();
        assertSame(activity, ((ContextWrapper) view.getContext()).getBaseContext());
        assertTrue(corrected.resolved());
        assertTrue(unknown.resolved());
    }

    @Test
    public void utilGoesHomeOpensSettingsReportsNotificationsAndExits() {
        js.call("Util", "goDesktop");
        // Both intents are started directly and read in order from the shadow's started-activity
        // queue: a HOME-category intent, then the app's details settings screen.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        js.call("Util", "gotoSetting");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        JSSide.RecordingCallback notify = new JSSide.RecordingCallback();
        js.call("Util", "checkNotifyPermission", notify);
        // Only the type is checked, so the test holds whether notifications are on or off.
        assertTrue(notify.calls().get(0)[0] instanceof Boolean);

        js.call("Util", "exitApp");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void statisticsLogsTrackedNativeMapsInDebugMode() throws IOException {
        // Debug mode on the application's shared config is what makes statistics and nativeDebug
        // write log files.
        LoanApplication.getInstance().getConfig().setDebugMode(true);
        js.call("statistics", "track", nonNative("eventId", true));
        js.call("statistics", "track", map("eventId", "tap_home", "count", 2));

        final File dir = new File(LogCatHelper.getInstance().getFileDir("statistic/"));
        // Logs are written off the calling thread, so the test polls until a file appears; exactly
        // one is expected, named with the event id at its end and holding the other fields as
        // JSON.
        TestWaits.until(() -> count(dir) > 0);
        assertEquals(1, count(dir));
        assertTrue(dir.list()[0].endsWith("-tap_home"));
        assertTrue(FileUtil.readFile(dir.listFiles()[0]).contains("\"count\":2"));
    }

    @Test
    public void nativeDebugLogsRequestsAndMessagesInDebugMode() throws IOException {
        LoanApplication.getInstance().getConfig().setDebugMode(true);
        // logRequest takes the URL, the method name and the request and response maps and writes
        // to request/, while log writes its message alone to other/.
        js.call("nativeDebug", "logRequest", "http://api.example/api/proxy", "app.login", map("user", "a"), map("code", 0));
        js.call("nativeDebug", "log", "home", "shown");

        final File requests = new File(LogCatHelper.getInstance().getFileDir("request/"));
        final File others = new File(LogCatHelper.getInstance().getFileDir("other/"));
        // Both writes are asynchronous, so the test waits for one file in each folder; the request
        // log labels each part with a colon and three spaces, with the maps as compact JSON.
        TestWaits.until(() -> count(requests) == 1 && count(others) == 1);
        String logged = FileUtil.readFile(requests.listFiles()[0]);
        assertTrue(logged.contains("requestUrl:   http://api.example/api/proxy"));
        assertTrue(logged.contains("request:   {\"user\":\"a\"}"));
        assertTrue(logged.contains("response:   {\"code\":0}"));
        assertEquals("shown", FileUtil.readFile(others.listFiles()[0]));
    }
}
