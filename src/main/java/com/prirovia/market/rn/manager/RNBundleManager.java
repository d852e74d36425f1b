/*
 * Static entry point for downloaded React Native bundles. getBundleFile reads the stored
 * RNBundleConfig and returns the bundle path only when the record matches the app version and both
 * the bundle and the "unzip" marker exist; it clears stale records and directories and remembers
 * the loaded patch index. downLoad uses that index to skip a patch that is already loaded, and it
 * hands valid patches to RNBundleDownLoadManager. Call getBundleFile first, or bundleVersion stays
 * 0.
 */
package com.prirovia.market.rn.manager;

import android.content.Context;

import com.prirovia.market.database.GlobalSimpleSP;
import com.prirovia.market.rn.entity.RNBundleConfig;
import com.prirovia.market.utils.FJson;
import com.prirovia.market.utils.FileUtil;
import com.prirovia.market.utils.L;
import com.prirovia.market.utils.MD5Util;
import com.prirovia.market.utils.Util;

import java.io.File;

public class RNBundleManager {
    /**
     * Set only by a successful getBundleFile. It is reported to JavaScript by RNConfigModule and
     * compared in downLoad.
     */
    private static int bundleVersion;

    public static int getBundleVersion() {
        return bundleVersion;
    }

    private static String getBundleFilePath(String patchStoragePath) {
        // Hashing the storage path gives each patch url its own fixed directory, so a repeated url
        // reuses the same one. The directory is created before the path is returned.
        String filePath = FileUtil.getBundlePath() + MD5Util.md5(patchStoragePath) + File.separator;
        FileUtil.createDir(filePath);
        return filePath;
    }

    /**
     * 获取本地的bundle文件地址
     */
    public static String getBundleFile(Context context) {
        try {
            String data = GlobalSimpleSP.getRNBundleInfo(context);
            L.v("RNBundleManager=====> getBundleFile: " + data);
            if (Util.isEmpty(data)) {
                return null;
            }

            RNBundleConfig config = FJson.parseObject(data, RNBundleConfig.class);
            // A record that cannot be parsed is cleared so later calls return null at once.
            if (config == null) {
                GlobalSimpleSP.storeRNBundleInfo(context, "");
                return null;
            }
            // A bundle stored under another app version is dropped, for example after the app
            // itself is upgraded.
            if (Util.isEmpty(config.getAppVersion())
                    || !config.getAppVersion().equals(Util.getVersionName(context))) {
                GlobalSimpleSP.storeRNBundleInfo(context, "");
                return null;
            }
            String filePath = config.getLocalFilePath();
            File bundleFile = new File(filePath + "index.android.bundle");
            File unzipFile = new File(filePath + "unzip");
            // The marker proves the unzip finished. Without both files the record is cleared and
            // the directory deleted.
            if (!bundleFile.exists() || !unzipFile.exists()) {
                GlobalSimpleSP.storeRNBundleInfo(context, "");
                FileUtil.deleteDirectory(config.getLocalFilePath());
                return null;
            }
            bundleVersion = config.getPatchIndex();
            return bundleFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns true only when a download has actually been started. Each failed check returns false
     * with no callback to the listener.
     */
    public static boolean downLoad(Context context, RNBundleConfig config, RNBundleDownLoadManager.OnDownloadListener onDownloadListener) {
        if (config == null) {
            return false;
        }
        if (Util.isEmpty(config.getAppIdentifier())
                || !config.getAppIdentifier().equals(context.getPackageName())) {
            return false;
        }
        if (Util.isEmpty(config.getAppVersion())
                || !config.getAppVersion().equals(Util.getVersionName(context))) {
            return false;
        }
        //与当前已加载的bundle版本相同，不用重复下载
        if (config.getPatchIndex() == getBundleVersion()) {
            return false;
        }

        if (config.getPatchState() == 0) { //0:没有可用更新包
            return false;
        }

        if (Util.isEmpty(config.getPatchStoragePath())) {
            return false;
        }

        String filePath = getBundleFilePath(config.getPatchStoragePath());
        // The caller's config object now carries the local directory.
        config.setLocalFilePath(filePath);
        if (Util.isEmpty(config.getLocalFilePath())) {
            return false;
        }
        L.e("RNBundleManager=====> 有新的可用下发文件：" + "downLoad  url: " + config.getPatchStoragePath() + "  filePath: " + filePath);
        RNBundleDownLoadManager manager = new RNBundleDownLoadManager(context);
        manager.downLoad(config.getPatchStoragePath(), filePath, onDownloadListener);
        return true;
    }
}
