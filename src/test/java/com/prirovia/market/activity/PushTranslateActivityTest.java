/*
 * Drives a push link through PushTranslateActivity under Robolectric and checks where the message
 * goes. While the React Native page has not reported loading, it goes to SplashActivity. After JS
 * reports loading, it goes to MainActivity, which emits it to JS as a pushMessage device event.
 * forward builds the activity, requires that it finished itself and returns the intent it started,
 * while pushesToJs picks the pushMessage events out of everything JS received. setUp clears
 * RNLoadManager's static singleton so state from an earlier test in the same process does not
 * carry over.
 */
package com.prirovia.market.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.facebook.react.bridge.JSSide;
import com.facebook.react.bridge.ReadableMap;
import com.prirovia.market.TestWaits;
import com.prirovia.market.application.LoanApplication;
import com.prirovia.market.rn.manager.RNLoadManager;
import com.prirovia.market.thirdsdk.push.entity.PushMessage;
import com.prirovia.market.utils.FJson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2: a push link reaches PushTranslateActivity, which hands the message to the splash page
 * until the RN page has loaded, and to MainActivity afterwards, which hands it on to JS.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTranslateActivityTest {

    @Before
    public void setUp() {
        // Resets the singleton by reflection before every test, so each test starts with a fresh
        // RNLoadManager.
        TestWaits.setStatic(RNLoadManager.class, "instance", null);
    }

    private Intent forward(Intent intent) {
        // setup() runs create, start and resume. The activity must forward and finish within those
        // steps, because no further lifecycle is driven.
        PushTranslateActivity activity = Robolectric.buildActivity(PushTranslateActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        // This is null when the activity started nothing, which the last assertion of the test
        // relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static List<ReadableMap> pushesToJs(JSSide js) {
        List<ReadableMap> pushes = new ArrayList<>();
        for (JSSide.Sent sent : js.deviceEvents()) {
            // Other device events are skipped. The params of a pushMessage event are cast to
            // ReadableMap, so a different params type would throw here.
            if ("pushMessage".equals(sent.name)) {
                pushes.add((ReadableMap) sent.params);
            }
        }
        return pushes;
    }

    @Test
    public void pushMessageIsForwardedToSplashThenToMainAndJs() {
        PushMessage message = new PushMessage();
        // A non-ASCII title and a router with query characters check that the JSON survives
        // encoding into a link and decoding back unchanged.
        message.setTitle("标题");
        message.setRouter("https://www.example.com/page?a=1&b=2");
        message.setMessageId("42");
        String json = FJson.toJSONString(message);

        // Uri.encode escapes the JSON's braces, quotes, ampersands and equals signs, so the whole
        // string stays one pushMessage query value.
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("xyzz://www.prirovia.push/pushActivity?pushMessage=" + Uri.encode(json)));
        // Resolving through the package manager checks the manifest's intent filter, not just an
        // explicit launch.
        ResolveInfo target = LoanApplication.getInstance().getPackageManager().resolveActivity(link, 0);
        assertEquals(PushTranslateActivity.class.getName(), target.activityInfo.name);

        Intent toSplash = forward(link);
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        // The splash intent must carry exactly the JSON string built above, with nothing
        // re-serialized.
        assertEquals(json, toSplash.getStringExtra("pushMessage"));

        // The RN page is up and JS reports it loaded: the next push goes to the running page.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the React context to exist before calling into JS. The configure call then
        // reports the RN page as loaded.
        JSSide js = JSSide.of(JSSide.awaitContext(LoanApplication.getInstance().getReactNativeHost().getReactInstanceManager()));
        js.call("configure", "loadRNPageCompleted");
        // This time the message arrives as a plain extra under the same pushMessage key, not as a
        // link.
        Intent toMain = forward(new Intent().putExtra("pushMessage", json));
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // newIntent delivers the forwarded intent to the MainActivity already running, which then
        // emits the push to JS.
        main.newIntent(toMain);

        // get(0) throws when nothing was emitted, so this line also asserts that an event arrived.
        ReadableMap pushed = pushesToJs(js).get(0);
        assertEquals("42", pushed.getString("messageId"));
        assertEquals("标题", pushed.getString("title"));
        assertEquals("https://www.example.com/page?a=1&b=2", pushed.getString("router"));

        // Malformed JSON must not reach JS: the count of pushMessage events stays at one.
        main.newIntent(new Intent().putExtra("pushMessage", "{not json"));
        assertEquals(1, pushesToJs(js).size());
        // A link without a pushMessage parameter still finishes the activity but starts nothing.
        assertNull(forward(new Intent(Intent.ACTION_VIEW, Uri.parse("xyzz://www.prirovia.push/pushActivity"))));
    }
}
