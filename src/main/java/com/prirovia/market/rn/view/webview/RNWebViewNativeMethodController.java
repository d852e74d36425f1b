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
     * Always reports the message as handled, even with no listener set. The method name is passed
     * as the interface name and the message as the method name.
     */
    @Override
    public boolean interceptionPostMessage(String methodName, String message) {
        if (onJavascriptInterfaceListener != null) {
            onJavascriptInterfaceListener.OnJavascriptInterface(methodName,message);
        }
        return true;
    }


    public void setOnJavascriptInterfaceListener(RNWebView.OnJavascriptInterfaceListener onJavascriptInterfaceListener) {
        this.onJavascriptInterfaceListener = onJavascriptInterfaceListener;
    }
}
