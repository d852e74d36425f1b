/*
 * Checks the "AndroidWebView" view manager by creating tag 30 through the UIManager of a running
 * MainActivity and driving the Robolectric shadow of the resulting RNWebView. The tests cover page
 * loads, the WebViewClient and WebChromeClient callbacks, the page's JavaScript interface and the
 * file chooser. Each check reads the view events JSSide recorded for tag 30, or what the shadows
 * saw, such as the last loaded URL or the next started activity. The view joins the root only in
 * the lifecycle test. A shared callback field collects the file chooser's answers.
 */
package com.prirovia.market.rn.view.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JSSide;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.prirovia.market.activity.MainActivity;
import com.prirovia.market.application.LoanApplication;
import com.prirovia.market.utils.ImageUtils;
import com.prirovia.market.views.webview.Controller.WebViewNativeMethodController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Job 9: the web view "AndroidWebView" made through the UIManager as JS does, with the page, the
 * web page's bridge and the file chooser played through Robolectric's WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class RNWebViewManagerTest {
    private static final String PAGE = "https://m.example.com/loan";
    /**
     * The manager is built with null only to read its command map.
     */
    private static final Map<String, Integer> COMMANDS = new RNWebViewManager(null).getCommandsMap();

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private JSSide js;
    private UIManagerModule ui;
    private RNWebView web;
    private ShadowWebView shadow;

    @Before
    public void launch() {
        // The controller is kept so tests can pause and resume the activity and watch the events
        // that follow.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ReactContext context = JSSide.awaitContext(LoanApplication.getInstance().getReactNativeHost().getReactInstanceManager());
        js = JSSide.of(context);
        ui = context.getNativeModule(UIManagerModule.class);
        web = (RNWebView) ui.createView(30, "AndroidWebView", null);
        shadow = shadowOf((WebView) web);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<ReadableMap> events(String name) {
        List<ReadableMap> events = new ArrayList<>();
        for (JSSide.Sent sent : js.viewEvents()) {
            if (sent.targetTag == 30 && sent.name.equals(name)) {
                events.add((ReadableMap) sent.params);
            }
        }
        return events;
    }

    private String last(String eventName, String key) {
        List<ReadableMap> events = events(eventName);
        // Gives null when no such event was sent; otherwise the key from the newest one.
        return events.isEmpty() ? null : events.get(events.size() - 1).getString(key);
    }

    private void command(String name, Object... args) {
        ui.dispatchViewManagerCommand(30, COMMANDS.get(name), Arguments.makeNativeArray(Arrays.asList(args)));
    }

    @Test
    public void pageEventsLifecycleAndCommands() {
        // Makes the shadow play the start, progress and finish callbacks on later loads, so
        // setting the url prop below yields page events.
        shadow.performSuccessfulPageLoadClientCallbacks();
        ui.updateView(30, Collections.<String, Object>singletonMap("url", PAGE));
        idle();
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        shadow.getWebChromeClient().onReceivedTitle(web, "借款");

        assertEquals(PAGE, last(PageStartedEvent.EVENT_NAME, "url"));
        assertEquals(PAGE, last(PageFinishedEvent.EVENT_NAME, "url"));
        assertEquals(100, events(ProgressChangedEvent.EVENT_NAME).get(events(ProgressChangedEvent.EVENT_NAME).size() - 1).getInt("progress"));
        assertEquals("借款", last(ReceivedTitleEvent.EVENT_NAME, "title"));

        // Activity pause and resume reach JS as lifecycle events named by method.
        controller.pause();
        assertEquals("onPause", last(WebViewLifecycleEvent.EVENT_NAME, "methodName"));
        controller.resume();
        assertEquals("onResume", last(WebViewLifecycleEvent.EVENT_NAME, "methodName"));

        // The script is sent with a "javascript:" prefix; an empty script loads nothing, so the
        // last URL stays the same.
        command("callJsMethod", "refresh()");
        assertEquals("javascript:refresh()", shadow.getLastLoadedUrl());
        command("callJsMethod", "");
        assertEquals("javascript:refresh()", shadow.getLastLoadedUrl());
        command("reload");
        assertEquals(1, shadow.getReloadInvocations());

        // A main-frame failure reaches JS once.
        shadow.getWebViewClient().onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(PAGE); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        // A single PageFailedEvent is expected for the main-frame error, with the error
        // description as its message.
        assertEquals(1, events(PageFailedEvent.EVENT_NAME).size());
        assertEquals("net::ERR_NAME_NOT_RESOLVED", last(PageFailedEvent.EVENT_NAME, "message"));

        // JS removes the view: it is destroyed and hears nothing more of the screen.
        int rootTag = js.runs().get(0).rootTag;
        // The view must be in the root at index 0 before JS can remove it from there.
        ui.addChild(rootTag, 30, 0);
        ui.removeChildAt(rootTag, 0);
        assertEquals("onDestroy", last(WebViewLifecycleEvent.EVENT_NAME, "methodName"));
        int lifecycleEvents = events(WebViewLifecycleEvent.EVENT_NAME).size();
        controller.pause();
        assertEquals(lifecycleEvents, events(WebViewLifecycleEvent.EVENT_NAME).size());
    }

    @Test
    public void pageMessagesReachJs() {
        // The page bridge is looked up by the interface name the view registers.
        WebViewNativeMethodController bridge = (WebViewNativeMethodController) shadow.getJavascriptInterface("AndroidPrirovia");

        // postMessage reaches JS as a PostMessageEvent carrying the JSON string unchanged.
        bridge.postMessage("{\"action\":\"close\"}");
        assertEquals("{\"action\":\"close\"}", last(PostMessageEvent.EVENT_NAME, "paramJson"));

        // Any other interface name goes to JS as a JavaScript event.
        bridge.interceptionPostMessage("share", "{\"title\":\"t\"}");
        assertEquals("share", last(JavascriptEvent.EVENT_NAME, "methodName"));
        assertEquals("{\"title\":\"t\"}", last(JavascriptEvent.EVENT_NAME, "paramJson"));
        // The intercepted call adds no PostMessageEvent; the count stays at the one from the first
        // message.
        assertEquals(1, events(PostMessageEvent.EVENT_NAME).size());
    }

    @Test
    public void appUrlsOpenNativelyAndWebUrlsAreReported() {
        WebViewClient client = shadow.getWebViewClient();

        // A tel: URL is handled natively: true keeps the web view from loading it, an activity is
        // started with that URI as data, and JS hears nothing.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        Intent dial = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("tel:10086"), dial.getData());
        assertTrue(events(ShouldOverrideUrlLoadingEvent.EVENT_NAME).isEmpty());

        // An ordinary web URL gives false, so the web view loads it, and JS is told the URL.
        assertFalse(client.shouldOverrideUrlLoading(web, PAGE + "/next"));
        assertEquals(PAGE + "/next", last(ShouldOverrideUrlLoadingEvent.EVENT_NAME, "url"));
    }

    /**
     * Every value the page's file callback receives, in order, so a test can count the answers.
     */
    private final List<Uri[]> answers = new ArrayList<>();
    private final ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
        @Override
        public void onReceiveValue(Uri[] value) {
            answers.add(value);
        }
    };

    /**
     * Chooser parameters for an image request; capture asks for the camera, and pick is what
     * createIntent returns.
     */
    private static WebChromeClient.FileChooserParams chooser(final boolean capture, final Intent pick) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return pick; }
        };
    }

    @Test
    public void photoTakenForThePageIsTurnedUpright() throws Exception {
        // With a camera and these permissions granted, the chooser is expected to start an
        // image-capture activity.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(shadow.getWebChromeClient().onShowFileChooser(web, callback, chooser(true, null)));
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());

        // The camera saves a 400x200 photo taken with the phone turned a quarter.
        try (FileOutputStream out = new FileOutputStream(ImageUtils.cameraImagePath)) {
            // The result intent below carries no data, so the photo is read from
            // ImageUtils.cameraImagePath, where this writes it.
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(ImageUtils.cameraImagePath);
        // A quarter-turn tag on a 400x200 image: once turned upright it should measure 200 wide
        // and 400 high.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        controller.pause();
        // The result arrives between pause and resume, as when a camera activity returns.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        controller.resume();

        Uri answer = answers.get(0)[0];
        // The page gets a copy named IMG_h5_copy.jpg; only its bounds are decoded to check the
        // turn.
        assertEquals("IMG_h5_copy.jpg", answer.getLastPathSegment());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(answer.getPath(), bounds);
        assertEquals(200, bounds.outWidth);
        assertEquals(400, bounds.outHeight);
    }

    @Test
    public void fileChooserAnswersWithThePickedFileOnce() throws Exception {
        final Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        assertTrue(shadow.getWebChromeClient().onShowFileChooser(web, callback, chooser(false, pick)));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(310, started.requestCode);
        // The chooser must start exactly the pick intent the page gave.
        assertEquals(pick, started.intent);

        File picked = new File(activity.getCacheDir(), "id.jpg");
        assertTrue(picked.createNewFile());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The same result delivered twice must still give a single answer.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{Uri.fromFile(picked)}, answers.get(0));
    }
}
