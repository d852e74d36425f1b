/*
 * Stand-in for React Native's dev support manager: when enabled, a dev menu with "Reload", and a
 * reload that builds a new React context.
 */
package com.facebook.react.devsupport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;

/**
 * React Native's DevSupportManager is an interface with several implementations; here it is one
 * concrete class.
 */
public class DevSupportManager {

    private final ReactInstanceManager mReactInstanceManager;
    private boolean mDevSupportEnabled;

    public DevSupportManager(ReactInstanceManager reactInstanceManager, boolean devSupportEnabled) {
        mReactInstanceManager = reactInstanceManager;
        mDevSupportEnabled = devSupportEnabled;
    }

    public void setDevSupportEnabled(boolean devSupportEnabled) {
        mDevSupportEnabled = devSupportEnabled;
    }

    public void handleReloadJS() {
        if (mDevSupportEnabled) {
            mReactInstanceManager.recreateReactContextInBackground();
        }
    }

    public void showDevOptionsDialog() {
        ReactContext context = mReactInstanceManager.getCurrentReactContext();
        Activity activity = context != null ? context.getCurrentActivity() : null;
        if (!mDevSupportEnabled || activity == null || activity.isFinishing()) {
            return;
        }
        // Only Reload is offered, where React Native's dev menu lists further options.
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"Reload"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleReloadJS();
                    }
                })
                .show();
    }
}
