/*
 * Registers RNWebView with React Native as "AndroidWebView" and creates one view per component
 * instance. Each view's WebViewClient and listener callbacks become React events, all sent through
 * UIManagerModule's event dispatcher and exported as direct events under their JS prop names.
 * React props are mapped onto WebSettings and view flags, and four numeric commands run navigation
 * or JavaScript. createViewInstance registers a view for host lifecycle events, and
 * onDropViewInstance removes that registration and destroys the view.
 */
package com.prirovia.market.rn.view.webview;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.ContentSizeChangeEvent;
import com.prirovia.market.utils.L;
import com.prirovia.market.utils.UriUtils;
import com.prirovia.market.utils.Util;

import java.util.Map;

/**
 * h5和native 交互
 */

public class RNWebViewManager extends SimpleViewManager<RNWebView> {

    /**
     * Created lazily and shared by every view of this manager that enables onContentSizeChange.
     */
    private WebView.PictureListener mPictureListener;

    private ReactApplicationContext reactApplicationContext;

    /**
     * getCommandsMap exposes these ids by name to JS, and receiveCommand switches on them.
     */
    private final int COMMAND_CALL_JS_METHOD = 101;
    private final int COMMAND_RELOAD = 102;
    private final int COMMAND_GO_BACK = 103;
    private final int COMMAND_GO_FORWARD = 104;


    public RNWebViewManager(ReactApplicationContext reactApplicationContext) {
        super();
        this.reactApplicationContext=reactApplicationContext;
    }

    @Override
    public String getName() {
        // The component name that the JS side uses to find this manager.
        return "AndroidWebView";
    }

    @Override
    protected RNWebView createViewInstance(ThemedReactContext reactContext) {
        // The view fills its parent and receives host resume, pause and destroy through its
        // LifecycleEventListener methods.
        RNWebView rnWebView = new RNWebView(reactContext,reactApplicationContext);
        rnWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        reactContext.addLifecycleEventListener(rnWebView);
        return rnWebView;
    }

    @Override
    public void onDropViewInstance(RNWebView webView) {
        reactApplicationContext.removeLifecycleEventListener(webView);
        webView.destroy();
    }

    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, final RNWebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                L.v("WebView  shouldOverrideUrlLoading========>url: "+url);

                // An empty URL is left to WebView's normal loading, and no event is sent.
                if (Util.isEmpty(url)) {
                    return false;
                }


                // UriUtils.processResult runs first for every non-empty URL, including http ones.
                // Only a URL it accepts that does not start with "http" is consumed here, and then
                // no React event is sent.
                if (UriUtils.processResult(reactApplicationContext,url)
                        && !url.startsWith("http")
                        && !url.startsWith("https") ) {
                    return true;
                }

                // Every other URL reaches JS as an event, and then the default decision is
                // returned.
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new ShouldOverrideUrlLoadingEvent(view.getId(), url));
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Back and forward availability travel with the URL, so JS can update its
                // navigation controls on each start and finish.
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new PageStartedEvent(view.getId(), url, view.canGoBack(), view.canGoForward()));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new PageFinishedEvent(view.getId(), url, view.canGoBack(), view.canGoForward()));
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From API 23 the newer overload below reports main-frame failures, and its super
                // call lands here too.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new PageFailedEvent(view.getId(), failingUrl, description));
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures are reported; failed subresources such as images send
                // no event. The URL and description are null when the request or the error lacks
                // them.
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (request.isForMainFrame()) {
                        String url = null;
                        if (request != null && request.getUrl() != null) {
                            url = request.getUrl().toString();
                        }
                        String description = null;
                        if (error != null && error.getDescription() != null) {
                            description = error.getDescription().toString();
                        }
                        reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new PageFailedEvent(view.getId(), url, description));
                    }
                }
            }
        });

        webView.setOnJavascriptInterfaceListener(new RNWebView.OnJavascriptInterfaceListener() {
            @Override
            public void OnJavascriptInterface(String interfaceName, String methodName) {
                // For "postMessage", methodName holds the page's message, because the controller
                // shifts its arguments by one. Any other interface name is sent as a generic
                // JavaScript event carrying both values.
                if ("postMessage".equalsIgnoreCase(interfaceName)) {
                    reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new PostMessageEvent(webView.getId(), methodName));
                } else {
                    reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new JavascriptEvent(webView.getId(), interfaceName, methodName));
                }
            }
        });


        webView.setOnWebViewLifecycleListener(new RNWebView.OnWebViewLifecycleListener() {
            @Override
            public void onWebViewLifecycle(String methodName) {
                // Forwards "onResume", "onPause" and "onDestroy" from the view, tagged with the
                // view id.
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new WebViewLifecycleEvent(webView.getId(), methodName));
            }
        });

        webView.setOnRNWebChromeClient(new RNWebView.OnRNWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new ProgressChangedEvent(view.getId(), newProgress));
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new ReceivedTitleEvent(webView.getId(), title));
            }
        });
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each event class's EVENT_NAME is mapped to the JS callback prop that receives it. A new
        // event type needs an entry here before JS can listen for it.
        return MapBuilder.<String, Object>builder()
                .put(PostMessageEvent.EVENT_NAME, MapBuilder.of("registrationName", "onPostMessage"))
                .put(JavascriptEvent.EVENT_NAME, MapBuilder.of("registrationName", "onJavascript"))
                .put(WebViewLifecycleEvent.EVENT_NAME, MapBuilder.of("registrationName", "onWebViewLifecycle"))
                .put(ProgressChangedEvent.EVENT_NAME, MapBuilder.of("registrationName", "onProgressChanged"))
                .put(ReceivedTitleEvent.EVENT_NAME, MapBuilder.of("registrationName", "onReceivedTitle"))
                .put(PageStartedEvent.EVENT_NAME, MapBuilder.of("registrationName", "onPageStarted"))
                .put(PageFinishedEvent.EVENT_NAME, MapBuilder.of("registrationName", "onPageFinished"))
                .put(ShouldOverrideUrlLoadingEvent.EVENT_NAME, MapBuilder.of("registrationName", "onShouldOverrideUrlLoading"))
                .put(PageFailedEvent.EVENT_NAME, MapBuilder.of("registrationName", "onPageFailed"))
                .build();
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                "callJsMethod", COMMAND_CALL_JS_METHOD,
                "reload", COMMAND_RELOAD,
                "goBack", COMMAND_GO_BACK,
                "goForward", COMMAND_GO_FORWARD
        );
    }

    @Override
    public void receiveCommand(RNWebView root, int commandId, ReadableArray args) {
        // Unknown command ids are ignored.
        switch (commandId) {
            case COMMAND_CALL_JS_METHOD:
                String methodName = null;
                if (args != null && args.size() > 0) {
                    // The first argument is run as a javascript: URL, so "foo()" loads
                    // "javascript:foo()". A missing or empty argument does nothing.
                    methodName = args.getString(0);
                }
                if (!TextUtils.isEmpty(methodName)) {
                    root.loadUrl("javascript:" + methodName);
                }
                break;

            case COMMAND_RELOAD:
                root.reload();
                break;

            case COMMAND_GO_BACK:
                root.goBack();
                break;

            case COMMAND_GO_FORWARD:
                root.goForward();
                break;
        }
    }


    @ReactProp(name = "url")
    public void setUrl(RNWebView view, String url) {
        // Every change of the url prop loads the URL again.
        view.loadUrl(url);
    }

    @ReactProp(name = "javaScriptEnabled")
    public void setJavaScriptEnabled(WebView view, boolean enabled) {
        view.getSettings().setJavaScriptEnabled(enabled);
    }

    @ReactProp(name = "scalesPageToFit")
    public void setScalesPageToFit(WebView view, boolean enabled) {
        // The mapping is inverted: scalesPageToFit true turns the wide viewport off, and false
        // turns it on.
        view.getSettings().setUseWideViewPort(!enabled);
    }

    @ReactProp(name = "domStorageEnabled")
    public void setDomStorageEnabled(WebView view, boolean enabled) {
        view.getSettings().setDomStorageEnabled(enabled);
    }

    @ReactProp(name = "userAgent")
    public void setUserAgent(WebView view, String userAgent) {
        // A null user agent keeps the current string.
        if (userAgent != null) {
            view.getSettings().setUserAgentString(userAgent);
        }
    }

    @ReactProp(name = "mediaPlaybackRequiresUserAction")
    public void setMediaPlaybackRequiresUserAction(WebView view, boolean enabled) {
        // Applied only on API 17 and above; older devices ignore the prop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.getSettings().setMediaPlaybackRequiresUserGesture(enabled);
        }
    }

    @ReactProp(name = "allowUniversalAccessFromFileURLs")
    public void setAllowUniversalAccessFromFileURLs(WebView view, boolean enabled) {
        view.getSettings().setAllowUniversalAccessFromFileURLs(enabled);
    }

    @ReactProp(name = "onContentSizeChange")
    public void setOnContentSizeChange(WebView view, boolean onContentSizeChange) {
        if (onContentSizeChange) {
            // Turning this on attaches the shared listener, and turning it off removes any
            // listener from this view.
            view.setPictureListener(getPictureListener());
        } else {
            view.setPictureListener(null);
        }
    }

    @ReactProp(name = "mixedContentMode")
    public void setMixedContentMode(WebView view, String mixedContentMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // null and "never" both forbid mixed content. Any other unrecognised string leaves the
            // current mode unchanged.
            if (mixedContentMode == null || "never".equals(mixedContentMode)) {
                view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            } else if ("always".equals(mixedContentMode)) {
                view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            } else if ("compatibility".equals(mixedContentMode)) {
                view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        }
    }

    @ReactProp(name = "enableSlowWholeDocumentDraw")
    public void setEnableSlowWholeDocumentDraw(WebView view, boolean enableSlowDraw) {
        if (enableSlowDraw && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A static, process-wide switch that affects every WebView created afterwards. Passing
            // false does not undo it.
            WebView.enableSlowWholeDocumentDraw();
        }
    }

    @ReactProp(name = "enableHardwareAccelerated")
    public void setEnableHardwareAccelerated(WebView view, boolean enableHardwareAccelerated) {
        // false selects a software layer rather than the default layer type.
        view.setLayerType(enableHardwareAccelerated ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
    }


    private WebView.PictureListener getPictureListener() {
        if (mPictureListener == null) {
            mPictureListener = new WebView.PictureListener() {
                @Override
                public void onNewPicture(WebView webView, Picture picture) {
                    // Each new picture sends the view's width and its content height as a content
                    // size change, using the application context's dispatcher.
                    reactApplicationContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(
                            new ContentSizeChangeEvent(
                                    webView.getId(),
                                    webView.getWidth(),
                                    webView.getContentHeight()));
                }
            };
        }
        return mPictureListener;
    }


}
