/*
 * Base for pages that show one React Native root component. Subclasses name the component and may
 * pass launch options. Every lifecycle, key, back, new-intent, activity-result and permission call
 * is handed to a ReactDelegate created in onCreate. Back presses go to React Native first and come
 * back through invokeDefaultOnBackPressed when JS does not handle them.
 */
package com.prirovia.market.rn.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.prirovia.market.base.BaseActivity;

/**
 * @Type BaseRNActivity
 * @Desc RN页面基类，将生命周期、按键、返回、结果和权限转给ReactDelegate
 */
public abstract class BaseRNActivity extends BaseActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {
    private ReactDelegate reactDelegate;

    /**
     * RN根组件名
     */
    protected abstract String getMainComponentName();

    /**
     * RN根组件的启动参数
     */
    protected Bundle getLaunchOptions() {
        // By default the root component starts with no initial props.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate, so the subclass's component name and launch options are read
        // once per creation.
        reactDelegate = new ReactDelegate(this, getMainComponentName(), getLaunchOptions());
        // loadApp已将根视图设为content view
        reactDelegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        reactDelegate.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        reactDelegate.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        reactDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The delegate gets the key first; the activity's own handling runs only when the delegate
        // returns false.
        return reactDelegate.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (!reactDelegate.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Calls super directly rather than this.onBackPressed, which would send the press to the
        // delegate again.
        super.onBackPressed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (!reactDelegate.onNewIntent(intent)) {
            super.onNewIntent(intent);
        }
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // The answer comes back through onRequestPermissionsResult, which also forwards it to the
        // delegate.
        reactDelegate.requestPermissions(permissions, requestCode, listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        reactDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 释放RN
     */
    protected void releaseRN() {
        reactDelegate.release();
    }
}
