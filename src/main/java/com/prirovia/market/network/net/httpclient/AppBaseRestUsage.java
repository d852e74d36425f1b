/*
 * Wraps a call in a signed JSON envelope and posts it asynchronously through HttpUtil, and the
 * given handler receives the reply. post serializes the request, signs it, attaches device and app
 * details, then targets the configured base URL plus a path, which defaults to /api/proxy.
 */
package com.prirovia.market.network.net.httpclient;

import android.content.Context;
import android.os.Build;

import com.prirovia.market.application.LoanApplication;
import com.prirovia.market.network.net.bean.BaseRequest;
import com.prirovia.market.network.net.bean.model.SystemParam;
import com.prirovia.market.network.net.httpclient.httputil.HttpUtil;
import com.prirovia.market.rn.manager.RNBundleManager;
import com.prirovia.market.utils.ChannelUtil;
import com.prirovia.market.utils.FJson;
import com.prirovia.market.utils.MD5Util;
import com.prirovia.market.utils.SystemUtils;
import com.prirovia.market.utils.Util;

public class AppBaseRestUsage {
    protected void post(Context mContext, String apiKey, Object request, CustomResponseHandler customResponseHandler) {
        post(mContext, "/api/proxy", apiKey, request, customResponseHandler);
    }

    protected void post(Context mContext, String requestUrlSub, String apiKey, Object request, CustomResponseHandler customResponseHandler) {
        try {
            BaseRequest<String> baseRequest = new BaseRequest<String>();
            baseRequest.setApiKey(apiKey);
            // A null request is sent as the empty object "{}", and the signature covers this same
            // string.
            baseRequest.setData((request != null ? FJson.toJSONString(request) : "{}"));
            // Signing must follow setData, since getSignStr hashes the data already set on the
            // envelope.
            baseRequest.setSign(getSignStr(baseRequest));

            SystemParam systemParam = new SystemParam();
            systemParam.setIdentifier(mContext.getPackageName());
            systemParam.setAppType("Android");
            systemParam.setAppVersion(Util.getVersionName(mContext));
            systemParam.setBundleVersion(RNBundleManager.getBundleVersion() + "");
            systemParam.setSystemVersion(Build.VERSION.RELEASE);
            systemParam.setDeviceId(SystemUtils.getDeviceUniqueID(mContext.getApplicationContext()));
            systemParam.setHardware(Build.DEVICE);

            systemParam.setChannel(ChannelUtil.getChannel(mContext));
            baseRequest.setSystem(systemParam);

            String requestUrl = LoanApplication.getInstance().getConfig().getBaseUrl() + requestUrlSub;
            // The handler learns the API key here so its logs can name the call.
            customResponseHandler.setApiKey(apiKey);
            HttpUtil.getInstance().post(requestUrl, FJson.toJSONString(baseRequest), customResponseHandler);
        } catch (Exception e) {
            // Any exception while building or sending is only printed, and the handler then gets
            // no callback.
            e.printStackTrace();
        }
    }

    private String getSignStr(BaseRequest<String> data) {
        String api = data.getApiKey();
        String token = "";
        String requestData = data.getData();
        if (data.getSession() != null && data.getSession().getToken() != null) {
            token = data.getSession().getToken();
        }
        // Uppercase MD5 hex of apiKey, token, data and a fixed salt, concatenated in that order;
        // the token part is empty unless the envelope carries a session with a token. For example,
        // key "a" with no session and data "{}" hashes "a{}" followed by the salt.
        return MD5Util.md5(api + token + requestData + "SIGN_SALT_PLACEHOLDER").toUpperCase();
    }
}
