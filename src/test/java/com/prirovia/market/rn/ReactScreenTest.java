/*
 * Checks that MainActivity, as an RN screen, hands its lifecycle, back presses, key events,
 * activity results, new intents and permission results to React Native. launch passes a
 * configuration map as the configKey extra, then awaits the context and wraps it in JSSide.
 * lifecycles picks the windowLifecycle device events out of what JSSide recorded, asserting that
 * each one names the App component. Each test drives the activity controller and compares what JS
 * was sent.
 */
package com.prirovia.market.rn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.JSSide;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.prirovia.market.TestWaits;
import com.prirovia.market.activity.MainActivity;
import com.prirovia.market.application.LoanApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Job 10: the RN screen (MainActivity through BaseRNActivity and ReactDelegate) hands its
 * lifecycle, back presses, keys, results, new intents and permission results to React Native.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactScreenTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ReactContext context;
    private JSSide js;

    private void launch() {
        // This HashMap extra must reach the run's launch options as a Bundle under "config", as
        // the first test asserts.
        HashMap<String, Object> config = new HashMap<>();
        config.put("theme", "dark");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("configKey", config);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        context = JSSide.awaitContext(manager());
        js = JSSide.of(context);
    }

    private static ReactInstanceManager manager() {
        return LoanApplication.getInstance().getReactNativeHost().getReactInstanceManager();
    }

    private List<String> lifecycles() {
        List<String> states = new ArrayList<>();
        for (JSSide.Sent sent : js.deviceEvents()) {
            if ("windowLifecycle".equals(sent.name)) {
                ReadableNativeMap params = (ReadableNativeMap) sent.params;
                assertEquals("App", params.getString("componentName"));
                states.add(params.getString("lifecycle"));
            }
        }
        return states;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void runsAppWithConfigAndSendsWindowLifecycleUntilReleased() {
        launch();
        JSSide.Run run = js.runs().get(0);
        assertEquals("App", run.componentName);
        assertEquals("dark", run.launchOptions.getBundle("config").getString("theme"));
        // Events sent during launch are counted first and skipped, so only the states caused by
        // the calls below are compared.
        int before = lifecycles().size();

        // pause, resume and a second pause give disappear, appear and disappear; destroy gives
        // dealloc, and stop sends nothing.
        controller.pause().resume().pause().stop().destroy();

        assertEquals(Arrays.asList("viewWillDisappear", "viewWillAppear", "viewWillDisappear", "dealloc"),
                lifecycles().subList(before, lifecycles().size()));
        // After destroy the app is unmounted and the instance manager is reset: it has not begun a
        // new context and holds none.
        assertTrue(run.unmounted);
        assertFalse(manager().hasStartedCreatingInitialContext());
        assertNull(manager().getCurrentReactContext());
    }

    @Test
    public void backGoesToJsFirstAndFinishesOnlyWhenJsLeavesIt() {
        launch();
        // When JS takes the back press the activity stays; when JS declines, default back handling
        // finishes it. Each press sends one hardwareBackPress, two in all.
        js.takeBackPress(true);
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());

        js.takeBackPress(false);
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
        int presses = 0;
        for (JSSide.Sent sent : js.deviceEvents()) {
            presses += "hardwareBackPress".equals(sent.name) ? 1 : 0;
        }
        assertEquals(2, presses);
    }

    @Test
    public void keysStayWithTheActivityOutsideRnDebugMode() {
        launch();
        // Outside RN debug mode the menu key is not consumed and no dev menu dialog opens.
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void resultsAndNewIntentsReachActivityEventListeners() {
        launch();
        final List<Object> seen = new ArrayList<>();
        // The listener records the activity and request code of a result and the action of a new
        // intent, so the list shows both arrived and in what order.
        context.addActivityEventListener(new ActivityEventListener() {
            @Override
            public void onActivityResult(Activity from, int requestCode, int resultCode, Intent data) {
                seen.add(from);
                seen.add(requestCode);
            }

            @Override
            public void onNewIntent(Intent intent) {
                seen.add(intent.getAction());
            }
        });
        activity.onActivityResult(7, Activity.RESULT_OK, new Intent());
        controller.newIntent(new Intent("push"));
        assertEquals(Arrays.<Object>asList(activity, 7, "push"), seen);
    }

    @Test
    public void permissionAskedThroughTheScreenIsAnsweredOnResume() {
        launch();
        final List<int[]> answers = new ArrayList<>();
        ((PermissionAwareActivity) activity).requestPermissions(new String[]{Manifest.permission.CAMERA}, 9, (code, permissions, results) -> answers.add(results));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(9, request.requestCode);

        controller.pause();
        // An answer that arrives while the activity is paused is held; the listener runs only once
        // the activity resumes.
        TestWaits.answerPermissions(activity, 9, request.requestedPermissions, PackageManager.PERMISSION_GRANTED);
        assertTrue(answers.isEmpty());
        controller.resume();
        assertArrayEquals(new int[]{PackageManager.PERMISSION_GRANTED}, answers.get(0));
    }

    @Test
    public void permissionResultReachesTheDownloadThatAskedForIt() {
        launch();
        // A real URL makes downloadFromUrl ask for write storage permission first.
        js.call("download", "downloadFromUrl", "http://download.example/app.apk");
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // Granting the permission and installing the downloads provider package let the module,
        // once the answer reaches it, enqueue exactly one DownloadManager request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        shadowOf(activity.getPackageManager()).installPackage(provider);
        TestWaits.answerPermissions(activity, request.requestCode, request.requestedPermissions, PackageManager.PERMISSION_GRANTED);

        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }
}
