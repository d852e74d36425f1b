/*
 * Builds MainActivity, waits for its React context, then creates a modal host (tag 2) and a wheel
 * view (tag 3) through the UIManager as JS would and nests the wheel inside the modal. The checks
 * expect the modal to be an RNModalHostView, the latest dialog to be showing with the child inside
 * its window, and "topShow" as the first view event sent to JS.
 */
package com.prirovia.market.rn.view.modal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.facebook.react.bridge.JSSide;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.prirovia.market.activity.MainActivity;
import com.prirovia.market.application.LoanApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/**
 * Job 9: a JS modal, registered by RNReactPackage, shows its content in a dialog over the RN screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RNModalHostManagerTest {

    @Test
    public void jsModalShowsItsChildInADialog() {
        Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactContext context = JSSide.awaitContext(LoanApplication.getInstance().getReactNativeHost().getReactInstanceManager());
        UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);

        View modal = uiManager.createView(2, "RCTModalHostView", new HashMap<String, Object>());
        View child = uiManager.createView(3, "AndroidWheelView", new HashMap<String, Object>());
        uiManager.addChild(2, 3, 0);
        // Runs everything queued on the main looper before the checks, so any work the manager
        // posted there has already run.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(modal instanceof RNModalHostView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Tag 3 serves as the child's view id, which is how findViewById finds it in the dialog's
        // window.
        assertTrue(dialog.getWindow().getDecorView().findViewById(3) == child);
        assertEquals("topShow", JSSide.of(context).viewEvents().get(0).name);
    }
}
