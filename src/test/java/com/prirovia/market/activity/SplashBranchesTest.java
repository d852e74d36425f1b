/*
 * Runs SplashActivity against a StubServer whose answers come from files under a temporary
 * directory, covering each outcome of the bundle check. Each test looks at which JS bundle React
 * Native starts on, what bundle info stays stored in GlobalSimpleSP, and when the retry layout
 * shows. storeLocalBundle fakes an earlier finished download and writePatch adds a patch entry for
 * the server to serve. rnStarted is the condition most tests wait on. The server and the
 * prirovia.baseUrl property are set once per class, and served patches are deleted before each
 * test so one test's entries never answer another's check.
 */
package com.prirovia.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.JSSide;
import com.prirovia.market.R;
import com.prirovia.market.TestWaits;
import com.prirovia.market.application.LoanApplication;
import com.prirovia.market.database.GlobalSimpleSP;
import com.prirovia.market.rn.entity.RNBundleConfig;
import com.prirovia.market.utils.ChannelUtil;
import com.prirovia.stubserver.StubServer;

import com.alibaba.fastjson.JSON;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The splash screen's answers to the bundle check, against the stub server: a withdrawn current
 * bundle, no newer bundle, a forced update whose download fails, the switch, a failed check and
 * its retry, and the channel that starts anyway.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashBranchesTest {
    /**
     * Used in both the stored bundle info and the served patch entries, so both describe this app.
     */
    private static final String IDENTIFIER = "com.prirovia.market";

    /**
     * Holds patches/<index>/patch.json entries and, in the switch test, server.json. It is shared
     * by every test in the class.
     */
    private static File dataDir;
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        dataDir = Files.createTempDirectory("splash-server").toFile();
        server = StubServer.start(dataDir);
        // Points the app at the stub for the whole class. Tests that need a failing check override
        // the base URL on the app config instead.
        System.setProperty("prirovia.baseUrl", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        // Cleared before the server stops, so later classes in the same JVM do not inherit a URL
        // that no longer answers.
        System.clearProperty("prirovia.baseUrl");
        server.stop();
        deleteAll(dataDir);
    }

    @Before
    public void clearServerData() {
        // Only the patch entries are removed here. server.json is deleted by the one test that
        // writes it.
        deleteAll(new File(dataDir, "patches"));
    }

    @Test
    public void withdrawnCurrentBundleClearsStoredInfo() throws Exception {
        // Version 3 is both stored locally and served with patchState 0. The splash must then wipe
        // the stored info and fall back to the built-in assets bundle.
        storeLocalBundle(3);
        writePatch(3, 0, 0);

        Robolectric.buildActivity(SplashActivity.class).setup();
        TestWaits.until(SplashBranchesTest::rnStarted);

        // The wiped info is an empty string, not a missing key.
        assertEquals("", GlobalSimpleSP.getRNBundleInfo(app()));
        assertEquals("assets://index.android.bundle", host().getReactInstanceManager().getJSBundleFile());
        // React Native is up on the app's built-in bundle
        assertNotNull(JSSide.awaitContext(host().getReactInstanceManager()));
    }

    @Test
    public void noNewerBundleStartsReactNativeOnStoredBundle() throws Exception {
        // The server's latest entry is the same index 3 with patchState 1, so nothing is newer. RN
        // must start on the stored file and the info must stay the same.
        String bundleFile = storeLocalBundle(3);
        String stored = GlobalSimpleSP.getRNBundleInfo(app());
        writePatch(3, 1, 0);

        Robolectric.buildActivity(SplashActivity.class).setup();
        TestWaits.until(SplashBranchesTest::rnStarted);

        assertEquals(bundleFile, host().getReactInstanceManager().getJSBundleFile());
        assertEquals(stored, GlobalSimpleSP.getRNBundleInfo(app()));
    }

    @Test
    public void forcedUpdateWhoseDownloadFailsShowsRetryLayout() throws Exception {
        // Index 4 is newer than the stored 3, and patchIslaunchshow 1 makes the splash wait for
        // its download instead of starting RN.
        storeLocalBundle(3);
        String stored = GlobalSimpleSP.getRNBundleInfo(app());
        writePatch(4, 1, 1); // no bundle folder: the server answers its zip with 404

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The wait ends when the download failure brings up the retry layout.
        TestWaits.until(() -> splash.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);

        // the download was started (a failed check leaves the progress bar hidden) and RN was not
        assertEquals(View.VISIBLE, splash.findViewById(R.id.progressBar).getVisibility());
        assertFalse(rnStarted());
        // The failed download must leave the stored version 3 info in place.
        assertEquals(stored, GlobalSimpleSP.getRNBundleInfo(app()));
    }

    @Test
    public void switchOnBothSidesStartsWithoutDownload() throws Exception {
        // Both versions are served, and server.json plus the app config both have the switch set.
        // The splash must then keep stored version 3 without downloading 4.
        String bundleFile = storeLocalBundle(3);
        writePatch(3, 1, 0);
        writePatch(4, 1, 0);
        Files.write(new File(dataDir, "server.json").toPath(), "{\"isSwitch\":1}".getBytes(StandardCharsets.UTF_8));
        LoanApplication.getInstance().getConfig().setSwitch(true);
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            TestWaits.until(SplashBranchesTest::rnStarted);
        } finally {
            // Deleted in finally, because a failing wait would otherwise leave the switch answer
            // for later tests, and @Before only clears patches.
            new File(dataDir, "server.json").delete();
        }

        // The switch flag has been persisted, and the bundle file is still the stored version 3,
        // proving no download replaced it.
        assertTrue(GlobalSimpleSP.getRNNeedSwitch(app()));
        assertEquals(bundleFile, host().getReactInstanceManager().getJSBundleFile());
    }

    @Test
    public void failedCheckShowsRetryLayoutThenToastAndTapRetries() {
        // no such path on the server: the check fails with 404
        LoanApplication.getInstance().getConfig().setBaseUrl(server.baseUrl() + "/missing");
        // The check runs during setup against the missing path and fails with 404.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View emptyLayout = splash.findViewById(R.id.emptyLayout);
        TestWaits.until(() -> emptyLayout.getVisibility() == View.VISIBLE);

        // The first tap retries against the same missing path, so it fails again and this time a
        // toast reports it.
        emptyLayout.performClick();
        TestWaits.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("加载失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(rnStarted());

        // Restores the working URL, so the second tap's check succeeds and React Native starts.
        LoanApplication.getInstance().getConfig().setBaseUrl(server.baseUrl());
        emptyLayout.performClick();
        TestWaits.until(SplashBranchesTest::rnStarted);
        // A successful retry hides the retry layout again.
        assertEquals(View.GONE, emptyLayout.getVisibility());
    }

    @Test
    public void vivoChannelWithStoredSwitchStartsDespiteFailedCheck() {
        // A stored channel together with a stored switch flag lets the splash start React Native
        // even though the check fails with 404.
        GlobalSimpleSP.storeAppChannel(app(), "prirovia_vivo");
        GlobalSimpleSP.storeRNNeedSwitch(app(), true);
        LoanApplication.getInstance().getConfig().setBaseUrl(server.baseUrl() + "/missing");
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            TestWaits.until(SplashBranchesTest::rnStarted);
        } finally {
            // ChannelUtil keeps the channel in a static field. Clearing it stops this channel from
            // leaking into later tests.
            TestWaits.setStatic(ChannelUtil.class, "mChannel", null);
        }
        // The stored switch flag has been copied into the app config.
        assertTrue(LoanApplication.getInstance().getConfig().isSwitch());
    }

    private static boolean rnStarted() {
        // hasInstance is checked first because ReactNativeHost.getReactInstanceManager creates the
        // manager when none exists, which would change the state being measured.
        return host().hasInstance() && host().getReactInstanceManager().hasStartedCreatingInitialContext();
    }

    /**
     * Writes an unzipped bundle of this version as a finished download would leave it, and stores
     * its info; returns the bundle file.
     */
    private String storeLocalBundle(int patchIndex) throws Exception {
        // assertTrue on mkdirs fails if a directory for this index already exists.
        File dir = new File(app().getFilesDir(), "stored-bundle-" + patchIndex);
        assertTrue(dir.mkdirs());
        Files.write(new File(dir, "index.android.bundle").toPath(), "// bundle".getBytes(StandardCharsets.UTF_8));
        // An empty marker file beside the bundle completes the layout of a finished download.
        Files.write(new File(dir, "unzip").toPath(), new byte[0]);
        RNBundleConfig config = new RNBundleConfig();
        config.setPatchState(1);
        config.setPatchIndex(patchIndex);
        config.setPatchType("react-native");
        config.setAppIdentifier(IDENTIFIER);
        config.setAppVersion(versionName());
        // The stored path ends in a separator, and the bundle file sits directly inside it.
        config.setLocalFilePath(dir.getAbsolutePath() + File.separator);
        GlobalSimpleSP.storeRNBundleInfo(app(), JSON.toJSONString(config));
        return new File(dir, "index.android.bundle").getAbsolutePath();
    }

    private void writePatch(int patchIndex, int patchState, int launchShow) throws Exception {
        // Creates patches/<index>/patch.json under the server's data directory. No zip is written
        // next to it.
        File dir = new File(dataDir, "patches/" + patchIndex);
        assertTrue(dir.mkdirs());
        // For example, writePatch(4, 1, 1) yields patchState 1, patchIslaunchshow 1, patchIndex 4
        // and patchCode "p4", plus this app's identifier and version.
        String entry = "{\"patchState\":" + patchState + ",\"patchIslaunchshow\":" + launchShow
                + ",\"patchIndex\":" + patchIndex + ",\"patchCode\":\"p" + patchIndex + "\",\"patchType\":\"react-native\""
                + ",\"appType\":\"Android\",\"appIdentifier\":\"" + IDENTIFIER + "\",\"appVersion\":\"" + versionName() + "\"}";
        Files.write(new File(dir, "patch.json").toPath(), entry.getBytes(StandardCharsets.UTF_8));
    }

    private static String versionName() throws Exception {
        // The installed package's versionName, so stored and served entries match the running
        // app's version.
        return app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static ReactNativeHost host() {
        return ((ReactApplication) app()).getReactNativeHost();
    }

    private static void deleteAll(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        // Children are deleted before their directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
