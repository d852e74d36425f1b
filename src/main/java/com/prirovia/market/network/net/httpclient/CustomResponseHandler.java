/*
 * Adapts OkHttp callbacks to a status-code based success and failure interface that subclasses
 * override. Both OkHttp callbacks call onFinish first. For a response they then read the whole
 * body on the calling thread and route it by status: 200 goes to onSuccess, and anything else goes
 * to onFailure with the body. Unless isSync is set, the result callback is posted to the main
 * thread through UIOnMainThread. parseError turns a failure into an unsuccessful MSG for
 * subclasses.
 */
package com.prirovia.market.network.net.httpclient;

import com.prirovia.market.network.entity.MSG;
import com.prirovia.market.network.task.UIOnMainThread;
import com.prirovia.market.network.util.NetLog;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class CustomResponseHandler implements Callback {
    protected String apiKey;
    protected String requestUrl;
    protected Object request, targetObj;
    /**
     * When true, result callbacks run on OkHttp's calling thread instead of being posted to the UI
     * thread.
     */
    protected boolean isSync;

    public void onStart() {
        NetLog.v("requestUrl=====> " + requestUrl);
        NetLog.v("request=====> " + apiKey + "   " + request);
    }

    /**
     * Called when the request fails.
     */
    public void onFailure(int statusCode, Map<String, java.util.List<String>> header, String string, Throwable throwable, Object target) {
    }

    /**
     * Called when the request finishes.
     */
    public void onFinish() {
    }

    /**
     * Called when the request succeeds.
     */
    public void onSuccess(int statusCode, Map<String, java.util.List<String>> header, String string, Object target) {
    }

    /**
     * Network-level failures have no HTTP status, so -1 is passed as the status code along with
     * the IOException.
     */
    @Override
    public void onFailure(final Call call, final IOException e) {
        onFinish();
        if (isSync) {
            onFailure(-1, null, null, e, targetObj);
        } else {
            UIOnMainThread.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onFailure(-1, null, null, e, targetObj);
                }
            });
        }
    }

    @Override
    public void onResponse(final Call call, final Response response) {
        onFinish();
        try {
            // The body is read here, off the UI thread, because reading may block on the network;
            // only the resulting string crosses to the main thread.
            final String responseString = response.body().string();
            if (isSync) {
                parseResponse(response, responseString);
            } else {
                UIOnMainThread.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        parseResponse(response, responseString);
                    }
                });
            }
        } catch (final IOException e) {
            // A failed body read is reported with the real status code but no content.
            if (isSync) {
                onFailure(response.code(), null, null, e, targetObj);
            } else {
                UIOnMainThread.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onFailure(response.code(), null, null, e, targetObj);
                    }
                });
            }
        }

    }

    private void parseResponse(final Response response, String responseString) {
        NetLog.v("response=====> " + apiKey + "   " + responseString);
        // Only status 200 counts as success; for example, a 201 or 204 goes to onFailure with
        // whatever body was returned.
        if (response.code() == 200) {
            onSuccess(response.code(), response.headers().toMultimap(), responseString, targetObj);
        } else {
            onFailure(response.code(), response.headers().toMultimap(), responseString, null, targetObj);
        }
    }

    /**
     * Builds an error message from the status code, response content or throwable.
     */
    protected MSG parseError(int statusCode, String content, JSONObject obj, Throwable e) {
        // Checks run in order. Status 404 or 500 replaces the content with a fixed server-error
        // text ending in the code. Otherwise non-empty content is kept, then a non-empty obj is
        // used, then a text is chosen by the throwable's type or message, and with none of these a
        // fixed unknown-error text is used. For example, status -1 with no content and a
        // SocketTimeoutException gives the timeout text. A throwable matching no case leaves the
        // content null. The result is always unsuccessful with code 1000.
        NetLog.v("response=====> " + apiKey + "    throwable:  statusCode:  " + statusCode + "  throwable:  " + e + "  Url:" + requestUrl + "  Response:" + content);
        if (statusCode == 404) {
            content = "服务端错误" + statusCode;
        } else if (statusCode == 500) {
            content = "服务端错误" + statusCode;
        } else if (content != null && !"".equals(content)) {
            // keep the response content as the message
        } else if (obj != null && obj.toString() != null && !"".equals(obj.toString())) {
            content = obj.toString();
        } else if (e != null) {
            if (e instanceof org.json.JSONException) {
                content = "数据解析异常";
            } else if (e instanceof SocketTimeoutException || e instanceof org.apache.http.conn.ConnectTimeoutException) {
                content = "服务链接超时";
            } else if (e instanceof java.net.UnknownHostException) {
                content = "请检查您的网络连接是否异常";
            } else if (e.getMessage() != null && !"".equals(e.getMessage())) {
                if (e.getMessage().toLowerCase().contains("UnknownHostException".toLowerCase())) {
                    content = "请检查您的网络连接是否异常";
                } else if (e.getMessage().toLowerCase().contains("timed out")) {
                    content = "服务链接超时";
                } else {
                    content = null;
                }
            } else {
                content = null;
            }
        } else {
            content = "未知异常";
        }
        return new MSG(false, "1000", content);
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setRequest(Object request) {
        this.request = request;
    }
}
