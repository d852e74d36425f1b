/*
 * Tests which patch configurations RNBundleManager accepts for download and what then happens to a
 * downloaded bundle. setUp resets the static bundleVersion to 0, fills a temporary data folder
 * with a patches/1/bundle folder holding one bundle file and a files/bad.zip of plain text, and
 * starts a server on that folder. patch builds a config for this app and version with index 1 and
 * state 1 that points at a path on the server. Listener records the latest progress count and
 * whether the download ended in success or failure.
 */
package com.prirovia.market.rn.manager;

import com.prirovia.market.TestWaits;
import com.prirovia.market.application.LoanApplication;
import com.prirovia.market.database.GlobalSimpleSP;
import com.prirovia.market.rn.entity.RNBundleConfig;
import com.prirovia.market.utils.FJson;
import com.prirovia.market.utils.FileUtil;
import com.prirovia.market.utils.Util;
import com.prirovia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Which patches RNBundleManager downloads, and how a downloaded bundle is unzipped, marked and
 * served (or thrown away).
 */
@RunWith(RobolectricTestRunner.class)
public class RNBundleManagerTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final LoanApplication app = LoanApplication.getInstance();
    private StubServer server;

    static class Listener implements RNBundleDownLoadManager.OnDownloadListener {
        /**
         * Null until onSuccess or onFailure runs, which is what the tests poll for.
         */
        Boolean success;
        int progress;

        @Override
        public void onProgressUpdate(int read, int total) {
            // Keeps the latest read count, so a positive value shows that progress was reported.
            progress = read;
        }

        @Override
        public void onSuccess() {
            success = true;
        }

        @Override
        public void onFailure() {
            success = false;
        }
    }

    @Before
    public void setUp() throws Exception {
        // bundleVersion is static and survives between tests, so it is reset to 0 for the index
        // comparisons below.
        TestWaits.setStatic(RNBundleManager.class, "bundleVersion", 0);
        File data = temp.newFolder("data");
        File bundle = new File(data, "patches/1/bundle");
        bundle.mkdirs();
        Files.write(new File(bundle, "index.android.bundle").toPath(), "// bundle 1".getBytes(StandardCharsets.UTF_8));
        File files = new File(data, "files");
        files.mkdirs();
        Files.write(new File(files, "bad.zip").toPath(), "not a zip archive".getBytes(StandardCharsets.UTF_8));
        server = StubServer.start(data);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RNBundleConfig patch(String path) {
        RNBundleConfig config = new RNBundleConfig();
        config.setAppIdentifier(app.getPackageName());
        config.setAppVersion(Util.getVersionName(app));
        config.setPatchIndex(1);
        config.setPatchState(1);
        config.setPatchStoragePath(server.baseUrl() + path);
        return config;
    }

    @Test
    public void patchesNotForThisAppOrNotNewAreNotDownloaded() {
        RNBundleConfig otherApp = patch("/patches/1.zip");
        otherApp.setAppIdentifier("com.other.app");
        RNBundleConfig otherVersion = patch("/patches/1.zip");
        otherVersion.setAppVersion("0.9.0");
        RNBundleConfig sameIndex = patch("/patches/1.zip");
        // An index equal to the current bundle version is not new, so it is refused just like the
        // other app, the other version and state 0.
        sameIndex.setPatchIndex(RNBundleManager.getBundleVersion());
        RNBundleConfig noPatch = patch("/patches/1.zip");
        noPatch.setPatchState(0);

        for (RNBundleConfig config : new RNBundleConfig[]{otherApp, otherVersion, sameIndex, noPatch}) {
            assertFalse(RNBundleManager.downLoad(app, config, new Listener()));
        }
        // Each refusal returns false right away, and none of them creates the bundle folder.
        assertFalse(new File(FileUtil.getBundlePath()).exists());
    }

    @Test
    public void downloadedBundleIsServedOnlyWhileMarkedUnzipped() {
        RNBundleConfig config = patch("/patches/1.zip");
        Listener listener = new Listener();
        assertTrue(RNBundleManager.downLoad(app, config, listener));
        // The download runs asynchronously, so the test polls until the listener has an outcome.
        TestWaits.until(() -> listener.success != null);
        assertTrue(listener.success);
        assertTrue(listener.progress > 0);

        File dir = new File(config.getLocalFilePath());
        // A finished download leaves an unzip mark in the patch folder and removes the downloaded
        // zip.
        assertTrue(new File(dir, "unzip").exists());
        assertFalse(new File(dir, "1.zip").exists());
        // Storing the config as the saved bundle info lets getBundleFile return the folder's
        // index.android.bundle and lets the version read 1.
        GlobalSimpleSP.storeRNBundleInfo(app, FJson.toJSONString(config));
        assertEquals(new File(dir, "index.android.bundle").getAbsolutePath(), RNBundleManager.getBundleFile(app));
        assertEquals(1, RNBundleManager.getBundleVersion());

        // Without the mark the unzip may have been cut short: the bundle and its record go.
        new File(dir, "unzip").delete();
        // getBundleFile notices the missing mark: it returns null, empties the stored info and
        // deletes the folder.
        assertNull(RNBundleManager.getBundleFile(app));
        assertEquals("", GlobalSimpleSP.getRNBundleInfo(app));
        assertFalse(dir.exists());
    }

    @Test
    public void badArchiveOrMissingPatchFailsAndLeavesNoFolder() {
        // bad.zip is not an archive and nothing exists behind /patches/2.zip; downLoad still
        // accepts both, then reports failure and removes the local folder.
        for (String path : new String[]{"/files/bad.zip", "/patches/2.zip"}) {
            RNBundleConfig config = patch(path);
            Listener listener = new Listener();
            assertTrue(RNBundleManager.downLoad(app, config, listener));
            TestWaits.until(() -> listener.success != null);
            assertFalse(path, listener.success);
            assertFalse(path, new File(config.getLocalFilePath()).exists());
        }
    }
}
