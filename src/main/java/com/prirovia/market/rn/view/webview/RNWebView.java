/*
 * A React Native WebView that lets pages pick, photograph or record files through the current
 * activity, and returns the chosen file to the page once the activity result arrives. A chooser
 * request from WebChromeClient stores its callback in valueCallback or valueCallbackList and
 * launches an intent with one of three request codes. onActivityResult then turns the result into
 * a file URI, answers whichever callback is pending and clears it. The constructor registers the
 * view for activity results, and destroy unregisters it. React host lifecycle events drive
 * onResume, onPause and destroy, which report to OnWebViewLifecycleListener; progress and title go
 * to OnRNWebChromeClient; downloads need storage permission and then go to MainActivity.
 */
package com.prirovia.market.rn.view.webview;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.prirovia.market.activity.MainActivity;
import com.prirovia.market.utils.FJson;
import com.prirovia.market.utils.FileUtil;
import com.prirovia.market.utils.ImageUtils;
import com.prirovia.market.utils.L;
import com.prirovia.market.utils.PermissionUtils;
import com.prirovia.market.utils.UriUtils;
import com.prirovia.market.views.webview.Controller.WebViewNativeMethodController;
import com.prirovia.market.views.webview.View.AppWebView;

import java.io.File;

/**
 * h5和native 交互
 */


public class RNWebView extends AppWebView implements ActivityEventListener, LifecycleEventListener {

    /**
     * Request codes for startActivityForResult, matched again in onActivityResult. 310 covers both
     * the older chooser and the generic onShowFileChooser intent, so both are read back the same
     * way.
     */
    private final int CODE_SELECT_PHOTO = 310;
    private final int CODE_TAKE_PHOTO = 311;
    private final int CODE_RECORD_VIDEO = 312;
    /**
     * Pending callback from the older single-file openFileChooser hook. It is cleared after it is
     * answered, so a later activity result with nothing pending returns early.
     */
    private ValueCallback<Uri> valueCallback = null;
    /**
     * Pending callback from onShowFileChooser. It receives a one-element array, or null when
     * nothing usable came back.
     */
    private ValueCallback<Uri[]> valueCallbackList = null;


    /**
     * Assigned only in getWebViewNativeMethodController, which builds a new controller on every
     * call. setOnJavascriptInterfaceListener reaches only the controller held here.
     */
    private RNWebViewNativeMethodController rnWebViewNativeMethodController;
    private ReactApplicationContext reactApplicationContext;

    private OnWebViewLifecycleListener onWebViewLifecycleListener;


    private OnRNWebChromeClient onRNWebChromeClient;

    /**
     * The activity-result registration made here is removed in destroy. initDownLoader runs only
     * from this constructor, so a view built while React has no current activity never gets a
     * download listener.
     */
    public RNWebView(ReactContext context, ReactApplicationContext reactApplicationContext) {
        super(context);

        this.reactApplicationContext = reactApplicationContext;

        initWebChromeClient();
        setVerticalScrollBarEnabled(false);

        reactApplicationContext.addActivityEventListener(this);

        initDownLoader();
    }

    /**
     * Null when the context is not a ReactContext or when React has no activity attached at the
     * moment.
     */
    private Activity getCurActivity() {
        if (getContext() instanceof ReactContext) {
            ReactContext reactContext = (ReactContext) getContext();
            return reactContext.getCurrentActivity();
        }
        return null;
    }

    public void initDownLoader() {
        final Activity activity = getCurActivity();
        if (activity == null) {
            return;
        }
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                // Storage write permission is requested on every download, and the URL is handled
                // only in the grant callback.
                String[] permissions = new String[]{//
                        Manifest.permission.WRITE_EXTERNAL_STORAGE//
                };
                PermissionUtils.requestMultiPermissionsAll(activity, permissions, new PermissionUtils.PermissionGrant() {
                    @Override
                    public void onPermissionGranted() {

                        // The download goes ahead only when the host activity is MainActivity;
                        // with any other activity a granted permission has no effect.
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).download(url);
                        }
                    }

                    @Override
                    public void onPermissionDenied(String[] permission, int[] grantResults) {
                        // On denial the user is sent to the system settings, with a message saying
                        // the download failed because file read/write permission is missing.
                        PermissionUtils.openSystemSetting(activity, "下载失败,应用缺少文件读写权限。\n\n请前往\"设置\"-\"权限管理\"-打开所需权限。");
                    }
                });

            }
        });
    }


    private void initWebChromeClient() {
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // The page's progress is passed on only when a listener is set, which
                // RNWebViewManager does in addEventEmitters.
                if (onRNWebChromeClient != null) {
                    onRNWebChromeClient.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                // Logs the console message and line number at error level; the source ID is not
                // logged.
                L.e("onConsoleMessage========>  " + message + "  " + lineNumber);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {

                L.v("openFileChooser======>acceptType : " + acceptType + "    capture: " + capture);

                // Stored before launching, so that onActivityResult can answer it when the result
                // returns.
                RNWebView.this.valueCallback = valueCallback;

                try {
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);

                    // An empty accept type falls back to any MIME type. An empty capture string is
                    // replaced because capture is used as the chooser title.
                    if (TextUtils.isEmpty(acceptType)) {
                        acceptType = "*/*";
                    }

                    if (TextUtils.isEmpty(capture)) {
                        capture = "File Chooser";
                    }
                    i.setType(acceptType);
                    startActivityFromCurrentActivity(Intent.createChooser(i, capture), CODE_SELECT_PHOTO);
                } catch (Exception e) {
                    e.printStackTrace();
                    // When launching fails, the callback is dropped so that no later result tries
                    // to answer it.
                    RNWebView.this.valueCallback = null;
                }

            }


            @TargetApi(21)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                L.v("openFileChooser======>fileChooserParams : " + FJson.toJSONString(fileChooserParams));

                RNWebView.this.valueCallbackList = filePathCallback;

                try {
                    if (fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0
                            && "video/*".equals(fileChooserParams.getAcceptTypes()[0])
                            && fileChooserParams.isCaptureEnabled()) {
                        recordVideo();
                        // Returning true tells WebView that the callback will be answered later,
                        // from onActivityResult.
                        return true;
                    } else if (fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0
                            && "image/*".equals(fileChooserParams.getAcceptTypes()[0]) && fileChooserParams.isCaptureEnabled()) {
                        takePhoto();
                        return true;
                    } else {
                        startActivityFromCurrentActivity(fileChooserParams.createIntent(), CODE_SELECT_PHOTO);
                        return true;
                    }
                } catch (Exception e) {
                    RNWebView.this.valueCallbackList = null;
                    // Returning false tells WebView that no chooser was shown, so the stored
                    // callback is cleared here.
                    return false;
                }
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);

                if (onRNWebChromeClient != null) {
                    onRNWebChromeClient.onReceivedTitle(webView, title);
                }
            }

        });
    }

    /**
     * With no current activity nothing is launched, and valueCallbackList stays set until some
     * activity result arrives.
     */
    private void recordVideo() {
        if (getContext() instanceof ReactContext) {
            ReactContext reactContext = (ReactContext) getContext();
            Activity activity = reactContext.getCurrentActivity();
            if (activity != null) {
                // onActivityResult expects the recorded file's path in ImageUtils.cameraVideoPath,
                // under CODE_RECORD_VIDEO.
                ImageUtils.getInstance().openCameraRecord(activity, CODE_RECORD_VIDEO, true);
            }
        }
    }

    private void takePhoto() {
        if (getContext() instanceof ReactContext) {
            ReactContext reactContext = (ReactContext) getContext();
            Activity activity = reactContext.getCurrentActivity();
            if (activity != null) {
                // onActivityResult reads the captured image from ImageUtils.cameraImagePath, under
                // CODE_TAKE_PHOTO.
                ImageUtils.getInstance().openCameraImage(activity, CODE_TAKE_PHOTO, true);
            }
        }

    }


    /**
     * Does nothing when no activity is attached. The chooser then never opens and no result comes
     * back for its request code.
     */
    private void startActivityFromCurrentActivity(Intent intent, int requestCode) {
        if (getContext() instanceof ReactContext) {
            ReactContext reactContext = (ReactContext) getContext();
            Activity activity = reactContext.getCurrentActivity();
            if (activity != null) {
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A result with nothing pending is ignored. If a callback is pending and the request code
        // is not one of the three, the default case answers that callback with null.
        if (valueCallback == null && valueCallbackList == null) {
            return;
        }
        Uri uri = null;
        switch (requestCode) {
            case CODE_SELECT_PHOTO:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data != null && data.getData() != null) {
                        // The content URI is resolved to a filesystem path and wrapped again as a
                        // file URI. If the path cannot be resolved, uri stays null and the page
                        // receives null.
                        String path = UriUtils.getPathFromUri(activity, data.getData());
                        if (!TextUtils.isEmpty(path)) {
                            uri = Uri.fromFile(new File(path));
                        }
                    }
                }
                break;
            case CODE_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK && ImageUtils.cameraImagePath != null) {
                    try {
                        File file = new File(ImageUtils.cameraImagePath);
                        // An empty capture file has nothing to turn or scale, so it is handed
                        // back unchanged.
                        if (file.length() == 0) {
                            uri = Uri.fromFile(file);
                            break;
                        }

                        // The photo is loaded through FileUtil with sizes 720 and 1080 and rotated
                        // by the degree FileUtil reads from the file. A copy is then saved at
                        // quality 100 under a fixed name in the cache image directory, and the
                        // page receives that copy rather than the camera file.
                        String path = ImageUtils.cameraImagePath;
                        int degree = FileUtil.readPictureDegree(path);
                        Bitmap bitmap = FileUtil.getLocalBitmap(path, 720, 1080);
                        bitmap = FileUtil.rotateImageView(bitmap, degree);
                        File copyFile = FileUtil.createFile(FileUtil.getCacheImagePath(), "IMG_h5_copy.jpg");

                        FileUtil.saveBitmapToSDCard(bitmap, copyFile, 100);

                        if (bitmap != null) {
                            // The bitmap is no longer needed once it is saved, because the page
                            // only receives the file URI.
                            bitmap.recycle();
                        }

                        uri = Uri.fromFile(copyFile);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while decoding, rotating or saving gives the page null
                        // instead of a partial file.
                        uri = null;
                    }
                } else {
                    // On cancel, the shared capture path is cleared so that a stale path is not
                    // reused by a later result.
                    ImageUtils.cameraImagePath = null;
                    uri = null;
                }
                break;
            case CODE_RECORD_VIDEO:
                if (resultCode == Activity.RESULT_OK && ImageUtils.cameraVideoPath != null) {
                    File file = new File(ImageUtils.cameraVideoPath);
                    uri = Uri.fromFile(file);
                } else {
                    // Same clearing as for photos; a cancelled recording gives the page null.
                    ImageUtils.cameraVideoPath = null;
                    uri = null;
                }
                break;
            default:
                break;
        }

        L.v("result=======>" + (uri == null ? "null" : uri.getPath()));
        // The single-file callback takes priority. Each callback is nulled right after use, so a
        // chooser request is answered only once.
        if (valueCallback != null) {
            valueCallback.onReceiveValue(uri);
            valueCallback = null;
        } else if (valueCallbackList != null) {
            // Nothing chosen is reported as null rather than as an empty array.
            valueCallbackList.onReceiveValue(uri == null ? null : new Uri[]{uri});
            valueCallbackList = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }


    @Override
    public WebViewNativeMethodController getWebViewNativeMethodController() {

        // Each call replaces the field with a fresh controller bound to this view.
        rnWebViewNativeMethodController = new RNWebViewNativeMethodController(getContext(), this);

        return rnWebViewNativeMethodController;
    }


    /**
     * Runs the WebView's own resume first, then reports "onResume" to React through the lifecycle
     * listener.
     */
    public void onResume() {
        super.onResume();
        if (onWebViewLifecycleListener != null) {
            onWebViewLifecycleListener.onWebViewLifecycle("onResume");
        }
    }

    public void onPause() {
        super.onPause();
        if (onWebViewLifecycleListener != null) {
            onWebViewLifecycleListener.onWebViewLifecycle("onPause");
        }
    }

    /**
     * React host resume and pause map onto the WebView's own resume and pause.
     */
    @Override
    public void onHostResume() {
        onResume();
    }

    @Override
    public void onHostPause() {
        onPause();
    }

    @Override
    public void onHostDestroy() {
        destroy();
    }

    /**
     * Can be reached both from onHostDestroy and from the manager's onDropViewInstance. Each call
     * unregisters the activity listener and reports "onDestroy" again.
     */
    public void destroy() {
        super.destroy();

        if (reactApplicationContext != null) {
            reactApplicationContext.removeActivityEventListener(this);
        }

        if (onWebViewLifecycleListener != null) {
            onWebViewLifecycleListener.onWebViewLifecycle("onDestroy");
        }
    }


    /**
     * If no controller has been created yet, the listener is not stored anywhere and is lost.
     */
    public void setOnJavascriptInterfaceListener(OnJavascriptInterfaceListener onJavascriptInterfaceListener) {
        if (rnWebViewNativeMethodController != null) {
            rnWebViewNativeMethodController.setOnJavascriptInterfaceListener(onJavascriptInterfaceListener);
        }
    }

    public OnWebViewLifecycleListener getOnWebViewLifecycleListener() {
        return onWebViewLifecycleListener;
    }

    public void setOnWebViewLifecycleListener(OnWebViewLifecycleListener onWebViewLifecycleListener) {
        this.onWebViewLifecycleListener = onWebViewLifecycleListener;
    }

    public OnRNWebChromeClient getOnRNWebChromeClient() {
        return onRNWebChromeClient;
    }

    public void setOnRNWebChromeClient(OnRNWebChromeClient onRNWebChromeClient) {
        this.onRNWebChromeClient = onRNWebChromeClient;
    }

    /**
     * Receives calls from RNWebViewNativeMethodController, which passes the page's method name as
     * interfaceName and its message as methodName.
     */
    public interface OnJavascriptInterfaceListener {
        void OnJavascriptInterface(String interfaceName, String methodName);
    }

    /**
     * methodName is one of "onResume", "onPause" or "onDestroy", as sent by this class.
     */
    public interface OnWebViewLifecycleListener {
        void onWebViewLifecycle(String methodName);
    }

    public interface OnRNWebChromeClient {
        void onProgressChanged(WebView view, int newProgress);

        void onReceivedTitle(WebView view, String title);
    }


}
