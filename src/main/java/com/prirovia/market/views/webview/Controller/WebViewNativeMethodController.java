/*
 * Object exposed to page JavaScript: each postMessage call from the page is handed to
 * interceptionPostMessage under the name "postMessage", and a subclass overriding that hook
 * decides how the message is handled.
 */
package com.prirovia.market.views.webview.Controller;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.prirovia.market.views.webview.View.AppWebView;

import java.io.Serializable;

public class WebViewNativeMethodController implements Serializable {

    private Context context;
    private AppWebView webView;

    public WebViewNativeMethodController(Context context, AppWebView webView) {
        this.context = context;
        this.webView = webView;
    }

    /**
     * JS 调用入口，交给 interceptionPostMessage 处理
     */
    @JavascriptInterface
    public void postMessage(final String message) {
        if (interceptionPostMessage("postMessage", message)) {
            return;
        }
    }

    /**
     * Default hook returns false, so messages are ignored unless a subclass overrides this.
     */
    public boolean interceptionPostMessage(String methodName, String message) {
        return false;
    }
}
