/*
 * Runs MainActivity with the prirovia.rnDebug system property set to turn on RN debug mode, then
 * checks the developer keys. The property is set before the tests and cleared after them, so other
 * test classes run without it. The single test opens the dev menu with the menu key, then presses
 * R twice to reload, and checks that a new context replaces the old one and runs App again.
 */
package com.prirovia.market.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JSSide;
import com.facebook.react.bridge.ReactContext;
import com.prirovia.market.activity.MainActivity;
import com.prirovia.market.application.LoanApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * Job 10 in RN debug mode, switched on by the setting prirovia.rnDebug: the menu key opens the
 * dev menu and a double R reloads the bundle.
 */
@RunWith(RobolectricTestRunner.class)
public class RnDebugModeTest {

    @BeforeClass
    public static void rnDebugMode() {
        System.setProperty("prirovia.rnDebug", "true");
    }

    @AfterClass
    public static void noRnDebugMode() {
        System.clearProperty("prirovia.rnDebug");
    }

    @Test
    public void keysOpenDevMenuAndReload() {
        // Overlays are allowed so dev support can show its menu dialog instead of asking for that
        // permission.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactInstanceManager manager = LoanApplication.getInstance().getReactNativeHost().getReactInstanceManager();
        ReactContext context = JSSide.awaitContext(manager);
        JSSide.Run first = JSSide.of(context).runs().get(0);

        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The first R only arms React Native's double-tap detector; the second, coming right
        // after, triggers the reload and is consumed.
        activity.onKeyUp(KeyEvent.KEYCODE_R, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_R));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_R, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_R)));

        // awaitContext waits for the reloaded context; the first run must be unmounted and the new
        // one must start App.
        ReactContext reloaded = JSSide.awaitContext(manager);
        assertNotSame(context, reloaded);
        assertTrue(first.unmounted);
        assertEquals("App", JSSide.of(reloaded).runs().get(0).componentName);
    }
}
