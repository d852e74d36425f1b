/*
 * Wraps the base store with fixed keys for the app channel, an RN bundle info string and an RN
 * switch flag, each written through a synchronous commit.
 */
package com.prirovia.market.database;

import android.content.Context;

public class GlobalSimpleSP extends BaseSimpleSP {

    /**
     * Key names are part of the stored data; renaming one leaves values already saved under the
     * old key unread.
     */
    private static final String APP_CHANNEL = "appChannel";


    private static final String RN_BUNDLE_INFO = "rnBundleInfo";
    private static final String RN_NEED_SWITCH = "rnNeedSwitch";

    public static boolean storeAppChannel(Context context, String value) {
        return store(context, APP_CHANNEL, value);
    }

    public static String getAppChannel(Context context) {
        // Yields null until a channel has been stored.
        return getString(context, APP_CHANNEL, null);
    }

    /**
     * Stores the RN bundle info.
     */
    public static boolean storeRNBundleInfo(Context context, String value) {
        return store(context, RN_BUNDLE_INFO, value);
    }

    /**
     * Returns the stored RN bundle info, or null if none.
     */
    public static String getRNBundleInfo(Context context) {
        return getString(context, RN_BUNDLE_INFO, null);
    }

    public static boolean storeRNNeedSwitch(Context context, boolean value) {
        return store(context, RN_NEED_SWITCH, value);
    }

    public static boolean getRNNeedSwitch(Context context) {
        // Defaults to false, so the flag is off until storeRNNeedSwitch(true) succeeds.
        return getBoolean(context, RN_NEED_SWITCH, false);
    }
}
