/*
 * Exercises the wheel view and the view-capture module through the UIManager and the bridge of the
 * React context that MainActivity starts. launch sets up the activity and keeps its
 * UIManagerModule. The wheel helper creates a NumberPicker by tag, gives it fixed layout params,
 * adds it under the root of the latest app run and idles so it is laid out. The tests then turn
 * the wheel with key events and read the events JS receives, or capture the wheel by tag into a
 * cached image file.
 */
package com.prirovia.market.rn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.prirovia.market.TestWaits.map;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.facebook.react.bridge.JSSide;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.prirovia.market.activity.MainActivity;
import com.prirovia.market.application.LoanApplication;
import com.prirovia.market.rn.view.wheelview.SelectedEvent;
import com.prirovia.market.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * Jobs 8 and 9: the wheel view "AndroidWheelView" and the "viewCapture" module, used through the
 * UIManager and the bridge as JS uses them, inside MainActivity's React root.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeViewAndCaptureTest {
    private Activity activity;
    private JSSide js;
    private UIManagerModule ui;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactContext context = JSSide.awaitContext(LoanApplication.getInstance().getReactNativeHost().getReactInstanceManager());
        js = JSSide.of(context);
        ui = context.getNativeModule(UIManagerModule.class);
    }

    /**
     * A 300x400 px wheel in the React root, laid out.
     */
    private NumberPicker wheel(int tag, Map<String, Object> props) {
        // createView returns the native view registered under the tag, so later updateView calls,
        // events and captures address it by that same number.
        NumberPicker wheel = (NumberPicker) ui.createView(tag, "AndroidWheelView", props);
        wheel.setLayoutParams(new FrameLayout.LayoutParams(300, 400));
        // The newest run's rootTag is used, so the view joins the root view MainActivity shows
        // now.
        ui.addChild(js.runs().get(js.runs().size() - 1).rootTag, tag, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return wheel;
    }

    @Test
    public void wheelShowsItemsAndSendsTheTurnedToItem() {
        NumberPicker wheel = wheel(10, map("items", Arrays.asList("a", "b", "c"), "selectedIndex", 1));
        assertArrayEquals(new String[]{"a", "b", "c"}, wheel.getDisplayedValues());
        // selectedIndex 1 selects "b", the second item.
        assertEquals(1, wheel.getValue());

        // The user focuses the wheel and presses down once; Robolectric draws no frames, so one
        // is drawn to run the wheel's scroll.
        wheel.requestFocus();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        // Idling a second lets the key-driven scroll advance before the frame is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        JSSide.Sent sent = js.viewEvents().get(js.viewEvents().size() - 1);
        assertEquals(SelectedEvent.EVENT_NAME, sent.name);
        assertEquals(10, sent.targetTag);
        // One step down from index 1 lands on index 2, item "c", sent to JS as a SelectedEvent for
        // tag 10.
        assertEquals(2, ((ReadableMap) sent.params).getInt("index"));
        assertEquals("c", ((ReadableMap) sent.params).getString("item"));

        // Index 9 is past the end of three items, so the value stays at 2.
        ui.updateView(10, map("selectedIndex", 9));
        assertEquals(2, wheel.getValue());
        // Empty items with index -1 collapse the wheel to a maximum of 0 and a value of 0 rather
        // than failing.
        ui.updateView(10, map("items", Collections.emptyList(), "selectedIndex", -1));
        assertEquals(0, wheel.getMaxValue());
        assertEquals(0, wheel.getValue());
    }

    @Test
    public void viewCaptureSavesAViewByTagAndRejectsAnUnknownTag() {
        wheel(10, map("items", Arrays.asList("a", "b")));
        JSSide.RecordingPromise captured = new JSSide.RecordingPromise();
        JSSide.RecordingPromise unknown = new JSSide.RecordingPromise();
        // captureView saves tag 10 under FileUtil's cache image path and resolves with its file
        // Uri; tag 99 has no view, so its promise rejects.
        js.call("viewCapture", "captureView", 10, captured);
        js.call("viewCapture", "captureView", 99, unknown);
        shadowOf(Looper.getMainLooper()).idle();

        String uri = (String) captured.value();
        assertTrue(uri, uri.startsWith("file://" + FileUtil.getCacheImagePath()));
        assertTrue(new File(uri.substring("file://".length())).length() > 0);
        assertTrue(unknown.rejected());
    }
}
