/*
 * Checks the launch path end to end against the stub server. A stale folder is planted under the
 * bundle path before SplashActivity is built from the launcher intent. The test then waits for
 * React Native and checks the bundle it loaded, the stored bundle info and the stale folder's
 * removal. After the "loadAppPage" JS call it builds MainActivity from the started intent. It
 * checks the root component and launch options, then the splash screen finishing after
 * "loadRNPageCompleted".
 */
package com.prirovia.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JSSide;
import com.facebook.react.bridge.ReactContext;
import com.prirovia.market.activity.MainActivity;
import com.prirovia.market.activity.SplashActivity;
import com.prirovia.market.application.LoanApplication;
import com.prirovia.market.database.GlobalSimpleSP;
import com.prirovia.market.utils.FileUtil;
import com.prirovia.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.HashMap;

/**
 * Job 1: the launcher intent, the bundle check against the stub server, the bundle download and
 * unzip, old bundle folders deleted, React Native on the downloaded bundle, the main screen with the server's config.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(new File("stubs/server/sample"));
        System.setProperty("prirovia.baseUrl", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        // System properties live for the whole JVM, so the URL is removed before the server it
        // names is stopped.
        System.clearProperty("prirovia.baseUrl");
        server.stop();
    }

    @Test
    public void launchRunsDownloadedBundleAndOpensMainScreen() throws Exception {
        LoanApplication app = LoanApplication.getInstance();
        File oldBundle = new File(FileUtil.getBundlePath(), "old");
        // mkdirs returns false when the folder already exists, so the test requires a clean bundle
        // path to start.
        assertTrue(oldBundle.mkdirs());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        final ReactInstanceManager manager = app.getReactNativeHost().getReactInstanceManager();
        TestWaits.until(() -> manager.getCurrentReactContext() != null);

        String bundle = manager.getJSBundleFile();
        // The bundle path is the assertion message, so a failure shows which file React Native
        // loaded.
        assertTrue(bundle, bundle.startsWith(FileUtil.getBundlePath()) && new File(bundle).isFile());
        // The stored bundle info is checked as JSON text for the patch index the stub server gave.
        assertTrue(GlobalSimpleSP.getRNBundleInfo(app).contains("\"patchIndex\":1"));
        // Removal of old bundle folders runs in the background, so this waits rather than checking
        // at once.
        TestWaits.until(() -> !oldBundle.exists());

        ReactContext context = manager.getCurrentReactContext();
        JSSide js = JSSide.of(context);
        js.call("configure", "loadAppPage");
        // getNextStartedActivity also removes the intent from the shadow's queue.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        JSSide.Run run = js.runs().get(0);
        assertEquals("App", run.componentName);
        HashMap<?, ?> config = (HashMap<?, ?>) next.getSerializableExtra("configKey");
        // Only the key sets are compared: the launch options' "config" bundle must carry the same
        // keys as the intent's config map, whatever their values.
        assertEquals(config.keySet(), run.launchOptions.getBundle("config").keySet());

        js.call("configure", "loadRNPageCompleted");
        shadowOf(Looper.getMainLooper()).idle();
        // The splash screen finishes only after the second call and an idle main looper.
        assertTrue(splash.isFinishing());
        assertNotNull(main.get().getWindow().getDecorView());
    }
}
