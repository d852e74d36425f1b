package com.prirovia.market.rn.view.webview;

import android.content.Context;

import com.prirovia.market.views.webview.Controller.WebViewNativeMethodController;
import com.prirovia.market.views.webview.View.AppWebView;

/**
 * 自定义URL拦截
 */
public class RNWebViewNativeMethodController extends WebViewNativeMethodController {


    private RNWebView.OnJavascriptInterfaceListener onJavascriptInterfaceListener;

    public RNWebViewNativeMethodController(Context context, AppWebView appWebView) {
        super(context, appWebView);
    }

    /**
     * Always reports the message as handled, even with no listener set. The url is passed as the
     * interface name and the data as the method name.
     */
    @Override
    public boolean interceptionPostMessage(String url, String strJsonStringData) {
        if (onJavascriptInterfaceListener != null) {
            onJavascriptInterfaceListener.OnJavascriptInterface(url,strJsonStringData);
        }
        return true;
    }


    public void setOnJavascriptInterfaceListener(RNWebView.OnJavascriptInterfaceListener onJavascriptInterfaceListener) {
        this.onJavascriptInterfaceListener = onJavascriptInterfaceListener;
    }
}
