/*
 * A WebView that configures itself from every constructor. It enables JavaScript, DOM storage and
 * caching, and appends the app package and version name to the user agent. It routes URL loading
 * through UriUtils and registers a JavaScript bridge under the name AndroidPrirovia. Subclasses
 * supply the bridge by overriding getWebViewNativeMethodController; on null a plain
 * WebViewNativeMethodController is used, whose message hook handles nothing. Remote content
 * debugging is switched on only when the app config reports debug mode.
 */
package com.prirovia.market.views.webview.View;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.prirovia.market.application.LoanApplication;
import com.prirovia.market.utils.L;
import com.prirovia.market.utils.UriUtils;
import com.prirovia.market.utils.Util;
import com.prirovia.market.views.webview.Controller.WebViewNativeMethodController;
import com.prirovia.market.views.webview.IWebView.IWebViewClient;

/**
 * 支付WebView 负责现有WebView JS方法、WebViewClient方法的集中管理
 */
public class AppWebView extends WebView {

    private Context mContext = null;
    private WebViewNativeMethodController webViewNativeMethodController;

    public AppWebView(Context context) {
        super(context);
        init(context);
    }

    public AppWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AppWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public AppWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * 初始化WebView变量参数
     */
    private void init(Context context) {
        // mContext must be set before the steps below, since initWebSetting and initUserAgent read
        // it.
        mContext = context;
        // This overridable call runs inside the constructor, before a subclass's own field
        // initializers have run, so an override must not rely on its instance fields.
        webViewNativeMethodController = getWebViewNativeMethodController();
        if (webViewNativeMethodController == null) {
            webViewNativeMethodController = new WebViewNativeMethodController(mContext, this);
        }
        initWebSetting();
        initUserAgent();
        initWebViewClient();
        initGlobalWebViewJsMethod();
        initWebDebug();
    }

    /**
     * 初始化WebSetting相关的参数
     */
    private void initWebSetting() {
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        //https管理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        //缓存相关
        settings.setAppCacheEnabled(true);
        // Cache files go under the app's private "cache" directory, which getDir creates if it
        // does not exist.
        settings.setAppCachePath(mContext.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        settings.setAllowFileAccess(true);
    }

    private void initUserAgent() {
        String userAgent = getSettings().getUserAgentString();
        // Example: an agent "X" becomes "X Android PriroviaApp <package>/<versionName>", with a
        // single space between "PriroviaApp" and the package name.
        userAgent = userAgent + " Android PriroviaApp ";
        userAgent += mContext.getPackageName() + "/" + Util.getVersionName(mContext.getApplicationContext());
        getSettings().setUserAgentString(userAgent);
        L.v("initUserAgent=====>" + userAgent);
    }

    /**
     * 初始化WebViewClient
     */
    private void initWebViewClient() {
        setWebViewClient(new IWebViewClient() {
            @Override
            public boolean needOverrideUrlLoading(WebView view, String url) {
                // When processResult returns true the WebView does not load the URL; on false the
                // decision falls to WebViewClient's default handling.
                return UriUtils.processResult(mContext, url);
            }

            @Override
            public void receivedError(WebView view, int errorCode, String description, String failingUrl) {
                L.d(failingUrl);
            }

            @Override
            public void pageFinished(WebView view, String url) {
            }

            @Override
            public void pageStarted(WebView view, String url, Bitmap favicon) {
            }
        });
    }

    /**
     * 全局webView加载js方法
     */
    @SuppressLint("JavascriptInterface")
    private void initGlobalWebViewJsMethod() {
        L.v("initGlobalWebViewJsMethod=========>");
        addJavascriptInterface(webViewNativeMethodController, "AndroidPrirovia");
    }

    private void initWebDebug() {
        // The SDK check comes first, so the config is read only on KitKat and later.
        // setWebContentsDebuggingEnabled is static and applies to every WebView in the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && LoanApplication.getInstance().getConfig().isDebugMode()) {
            setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * 实现类重写获取实现WebViewNativeMethodController
     */
    public WebViewNativeMethodController getWebViewNativeMethodController() {
        // Subclasses override this to supply their own controller; null makes init create a
        // default one.
        return null;
    }

}
