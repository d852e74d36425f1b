/*
 * Turns WebViewClient callbacks into abstract hooks. Page start and finish run the framework
 * behaviour first and then the subclass hook. URL loading asks the subclass first, and load errors
 * go to the subclass alone.
 */
package com.prirovia.market.views.webview.IWebView;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public abstract class IWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        pageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        pageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Short-circuits, so when needOverrideUrlLoading returns true the default handler is never
        // asked; otherwise the framework's answer decides whether the WebView loads the URL
        // itself.
        return needOverrideUrlLoading(view, url) || super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // super is not called here, so only the subclass hook sees the error.
        receivedError(view, errorCode, description, failingUrl);
    }

    /**
     * 是否需要拦截Url
     */
    public abstract boolean needOverrideUrlLoading(WebView view, String url);


    public abstract void receivedError(WebView view, int errorCode, String description, String failingUrl);

    public abstract void pageFinished(WebView view, String url);

    public abstract void pageStarted(WebView view, String url, Bitmap favicon) ;
}
