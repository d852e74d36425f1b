/*
 * Works out the app's channel string by trying three sources in turn: a static cache, the value
 * saved through GlobalSimpleSP, and a scan of the installed APK's zip entries for a name under
 * META-INF that starts with the prefix. A value found in the APK is saved only when it contains
 * "prirovia". When all three sources are empty, getChannel returns "default_channel".
 */
package com.prirovia.market.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.prirovia.market.database.GlobalSimpleSP;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * ChannelUtil --  utilities class
 * <p>
 */
public class ChannelUtil {

    /**
     * Cache shared by all callers; once it holds a non-empty value, later calls return it without
     * touching storage or the APK.
     */
    private static String mChannel;

    public static String getChannel(Context ctx){
        if (!Util.isEmpty(mChannel)){
            return mChannel;
        }
        mChannel = GlobalSimpleSP.getAppChannel(ctx);
        if (!Util.isEmpty(mChannel)){
            return mChannel;
        }
        mChannel = getChannelFromApk(ctx, "prirovia");
        if (!Util.isEmpty(mChannel)){
            if (mChannel.contains("prirovia")) {
                GlobalSimpleSP.storeAppChannel(ctx, mChannel);
            }
            return mChannel;
        }
        // The fallback is not written to mChannel, so each later call repeats the storage read and
        // the APK scan.
        return "default_channel";
    }

    /**
     * 从apk中获取渠道信息
     */
    private static String getChannelFromApk(Context context, String channelPrefix) {
        //从apk包中获取
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        //注意这里：默认放在meta-inf/里， 所以需要再拼接一下
        String key = "META-INF/" + channelPrefix;
        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // The first matching entry in zip enumeration order wins.
                if (entryName.startsWith(key)) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Example: entry "META-INF/prirovia_x" splits into ["META-INF", "prirovia_x"], and
        // "prirovia_x" is returned. When nothing matched, ret is "", which splits into [""], so
        // the result is "".
        String[] split = ret.split("/");
        if (split != null && split.length >= 2) {
            return split[1];
        }
        return "";
    }
}
