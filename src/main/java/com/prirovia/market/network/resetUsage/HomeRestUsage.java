/*
 * Posts a patch query for the React Native bundle, tagged with the locally stored bundle version,
 * and hands the reply to a handler typed for RNBundleResponse.
 */
package com.prirovia.market.network.resetUsage;

import android.content.Context;

import com.prirovia.market.network.net.httpclient.AppBaseRestUsage;
import com.prirovia.market.network.net.httpclient.GsonCustomResponseHandler;
import com.prirovia.market.rn.entity.RNBundleConfig;
import com.prirovia.market.rn.entity.RNBundleResponse;
import com.prirovia.market.rn.manager.RNBundleManager;

public class HomeRestUsage extends AppBaseRestUsage {


    public void checkBundle(Context context, int taskId, String identification) {
        RNBundleConfig config = new RNBundleConfig();
        config.setPatchType("react-native");
        config.setPatchIndex(RNBundleManager.getBundleVersion());
        // The trailing braces make an anonymous subclass, so RNBundleResponse is kept as the
        // superclass type argument and can be read back by reflection.
        post(context,
                "prirovia.system.app.queryNewPatch",
                config,
                new GsonCustomResponseHandler<RNBundleResponse>(taskId, identification) {
                });
    }

}
