/*
 * Stand-in for React Native's ReactRootView: a FrameLayout that runs the named component with its
 * launch options once the instance manager has a context, and ends that run on unmount.
 */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.facebook.react.bridge.JSSide;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;

public class ReactRootView extends FrameLayout {

    private ReactInstanceManager mReactInstanceManager;
    private String mJSModuleName;
    private Bundle mAppProperties;
    private JSSide.Run mRun;

    public ReactRootView(Context context) {
        super(context);
    }

    public ReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReactRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        mReactInstanceManager = reactInstanceManager;
        mJSModuleName = moduleName;
        mAppProperties = initialProperties;
        if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
            reactInstanceManager.createReactContextInBackground();
        }
        reactInstanceManager.attachRootView(this);
    }

    /**
     * Called with each new context; a run in an earlier context ends first.
     */
    void runApplication(ReactContext context) {
        endRun();
        removeAllViews();
        int rootTag = context.getNativeModule(UIManagerModule.class).addRootView(this);
        mRun = JSSide.of(context).runApplication(mJSModuleName, mAppProperties, rootTag);
    }

    public void unmountReactApplication() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.detachRootView(this);
            mReactInstanceManager = null;
        }
        endRun();
    }

    private void endRun() {
        if (mRun != null) {
            mRun.unmounted = true;
            mRun = null;
        }
    }
}
