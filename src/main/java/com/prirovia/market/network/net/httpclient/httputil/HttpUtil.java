package com.prirovia.market.network.net.httpclient.httputil;

import com.prirovia.market.network.net.httpclient.CustomResponseHandler;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One OkHttp client for the app. Calls run asynchronously; the handler is their callback.
 */
public class HttpUtil {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private static HttpUtil instance;

    private final OkHttpClient client = new OkHttpClient();

    public static synchronized HttpUtil getInstance() {
        if (instance == null) {
            instance = new HttpUtil();
        }
        return instance;
    }

    /**
     * Posts the JSON body to url.
     */
    public void post(String url, String json, CustomResponseHandler handler) {
        handler.setRequestUrl(url);
        handler.setRequest(json);
        handler.onStart();
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        client.newCall(request).enqueue(handler);
    }

    /**
     * Fetches url with a GET; the handler reads the body (see DownloadResponseHandler).
     */
    public void download(String url, CustomResponseHandler handler) {
        handler.setRequestUrl(url);
        handler.onStart();
        Request request = new Request.Builder().url(url).get().build();
        client.newCall(request).enqueue(handler);
    }
}
