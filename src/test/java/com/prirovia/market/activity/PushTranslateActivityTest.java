package com.prirovia.market.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2: a push link reaches PushTranslateActivity, which hands the message to the splash page
 * until the RN page has loaded, and to MainActivity afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTranslateActivityTest {

    @Before
    public void setUp() {
        TestWaits.setStatic(RNLoadManager.class, "instance", null);
    }

    private Intent forward(Intent intent) {
        PushTranslateActivity activity = Robolectric.buildActivity(PushTranslateActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void pushMessageIsForwardedToSplashThenToMain() {
        PushMessage message = new PushMessage();
        message.setTitle("标题");
        message.setRouter("https://www.example.com/page?a=1&b=2");
        message.setMessageId("42");
        String json = FJson.toJSONString(message);

        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("xyzz://www.prirovia.push/pushActivity?pushMessage=" + Uri.encode(json)));
        ResolveInfo target = LoanApplication.getInstance().getPackageManager().resolveActivity(link, 0);
        assertEquals(PushTranslateActivity.class.getName(), target.activityInfo.name);

        Intent toSplash = forward(link);
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        assertEquals(json, toSplash.getStringExtra("pushMessage"));

        RNLoadManager.getInstance().loadRNPageCompleted();
        Intent toMain = forward(new Intent().putExtra("pushMessage", json));
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        PushMessage parsed = FJson.parseObject(toMain.getStringExtra("pushMessage"), PushMessage.class);
        assertEquals("42", parsed.getMessageId());
        assertEquals("https://www.example.com/page?a=1&b=2", parsed.getRouter());

        assertNull(forward(new Intent(Intent.ACTION_VIEW, Uri.parse("xyzz://www.prirovia.push/pushActivity"))));
    }
}
