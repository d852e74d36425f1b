/*
 * Shows the React Native component "App" and connects it to the native side. startActivity puts
 * the config map in the intent, and getLaunchOptions reads it back out as the launch option
 * "config". onCreate starts the third-party SDK for this activity and registers a page-load
 * listener. It sets up debug-only shake logging, then passes any push message in the intent to
 * JavaScript as a "pushMessage" device event, and onNewIntent does the same for later intents.
 * Lifecycle, permission and activity-result callbacks are forwarded to the shake detector,
 * PermissionUtils and the download dialog. onDestroy releases React Native, shuts down the SDK and
 * finishes every activity.
 */
package com.prirovia.market.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.prirovia.market.activity.logActivity.LogCatListActivity;
import com.prirovia.market.application.LoanApplication;
import com.prirovia.market.rn.base.BaseRNActivity;
import com.prirovia.market.rn.manager.RNLoadManager;
import com.prirovia.market.thirdsdk.ThirdSDKManager;
import com.prirovia.market.thirdsdk.push.entity.PushMessage;
import com.prirovia.market.utils.DownloadDialog;
import com.prirovia.market.utils.FJson;
import com.prirovia.market.utils.FileUtil;
import com.prirovia.market.utils.L;
import com.prirovia.market.utils.PermissionUtils;
import com.prirovia.market.utils.ShakeUtils;
import com.prirovia.market.utils.SystemUtils;

import java.util.HashMap;

/**
 * @Type MainActivity
 * @Desc 显示RN页面
 */
public class MainActivity extends BaseRNActivity {
    /**
     * Created on the first download call and reused after that, so onActivityResult reaches the
     * dialog that started the download; it stays null until then.
     */
    private DownloadDialog downloadDialog;
    /**
     * Set only in debug mode by initDev, so every lifecycle hook has to null-check it.
     */
    private ShakeUtils mShakeUtils;

    @Override
    protected Bundle getLaunchOptions() {
        Bundle launchOptions = new Bundle();
        // Reads the map that startActivity stored under configKey; when no map was stored, the
        // config entry is null.
        launchOptions.putSerializable("config", (HashMap) getIntent().getSerializableExtra("configKey"));
        return launchOptions;
    }

    /**
     * Both extras and configMap may be null. SplashActivity passes its own extras here, which is
     * how a pushMessage string reaches parseIntent.
     */
    public static void startActivity(Context context, Bundle extras, HashMap configMap) {
        Intent intent = new Intent(context, MainActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (configMap != null) {
            intent.putExtra("configKey", configMap);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //三方推送等
        ThirdSDKManager.getInstance().initInActivity(this);

        // Registered in onCreate so the listener exists before the React Native page reports that
        // it has loaded; it then finishes the other activities in the stack, such as the splash
        // screen.
        initLoadRNPageCompleted();

        initDev();
        parseIntent(getIntent());
    }

    private void initDev() {
        // Outside debug mode, none of the shake, device-info or sample-push setup below runs.
        if (!LoanApplication.getInstance().getConfig().isDebugMode()) {
            return;
        }

        // Shaking the device opens the log list screen.
        mShakeUtils = new ShakeUtils(this);
        mShakeUtils.setOnShakeListener(new ShakeUtils.OnShakeListener() {
            @Override
            public void onShake() {
                LogCatListActivity.startActivity(MainActivity.this);
            }
        });
        FileUtil.test();

        SystemUtils.getSystemMemory();
        SystemUtils.getDisplayMetrics(this);
        L.v("MainActivity=====> imei: " + SystemUtils.getIMEI(this));

        // Builds a sample push message and serialises it as JSON into the pushMessage query
        // parameter, the same parameter PushTranslateActivity reads from a data URI; the result is
        // only logged.
        PushMessage pushMessage = new PushMessage();
        pushMessage.setTitle("push推送测试标题");
        pushMessage.setContent("push推送测试内容");
        pushMessage.setRouter("https://www.hao123.com/");
        pushMessage.setMessageId(System.currentTimeMillis() + "");

        L.v("MainActivity=====> 测试  pushMessage: " + FJson.toJSONString(pushMessage));
        String pushUrl = "xyzz://www.prirovia.push/pushActivity";
        pushUrl += "?pushMessage=" + FJson.toJSONString(pushMessage);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        L.v("MainActivity=====> 测试 ： intent: " + intent.toUri(Intent.URI_INTENT_SCHEME));
    }

    private void initLoadRNPageCompleted() {
        RNLoadManager.getInstance().setRnLoadPageListener(new RNLoadManager.RNLoadPageListener() {
            @Override
            public void loadRNPageCompleted() {
                //将除当前页面外的所有activity移除栈
                LoanApplication.getInstance().exitAllExceptSpecify(MainActivity.this);
                // Runs after the stack has been cleared, so this activity is the only one left
                // when the manager releases its page-load state.
                RNLoadManager.getInstance().releaseRNLoadPage();
            }
        });
    }

    /**
     * The url is passed straight to the shared dialog; a second call reuses the same dialog
     * instance.
     */
    public void download(String url) {
        if (downloadDialog == null) {
            downloadDialog = new DownloadDialog(this);
        }
        L.v("main======>download: " + url);
        downloadDialog.startDownload(url);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance gets later push messages here. getIntent() is not replaced, so only
        // this call sees the new intent.
        parseIntent(intent);
    }

    /**
     * The JSON string is parsed into a PushMessage, and its title, content, router and messageId
     * are emitted as string fields. Nothing is sent when the extra is missing or empty, when
     * parsing returns null, or when there is no current React context yet. Exceptions from
     * malformed JSON are caught and printed.
     */
    private void parseIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            String pushMessageString = intent.getStringExtra("pushMessage");

            if (pushMessageString != null && pushMessageString.length() > 0) {
                PushMessage pushMessage = FJson.parseObject(pushMessageString, PushMessage.class);
                ReactContext reactContext = LoanApplication.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
                if (pushMessage != null && reactContext != null) {
                    WritableMap params = new WritableNativeMap();
                    params.putString("title", pushMessage.getTitle());
                    params.putString("content", pushMessage.getContent());
                    params.putString("router", pushMessage.getRouter());
                    params.putString("messageId", pushMessage.getMessageId());
                    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("pushMessage", params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mShakeUtils != null) {
            mShakeUtils.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mShakeUtils != null) {
            mShakeUtils.onPause();
        }
    }

    /**
     * 在activity结束生命周期时释放RN相关资源
     */
    @Override
    protected void onDestroy() {
        // Releases React Native after the base teardown, then finishes all remaining activities,
        // so closing this screen ends the app's activity stack.
        super.onDestroy();
        super.releaseRN();
        ThirdSDKManager.getInstance().destroy();
        LoanApplication.getInstance().exitAllActivity();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results also go to the shared helper, so requests made through
        // PermissionUtils get their outcome.
        PermissionUtils.requestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (downloadDialog != null) {
            // A null dialog means no download has started, so there is no result to handle.
            downloadDialog.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected String getMainComponentName() {
        return "App";
    }
}
