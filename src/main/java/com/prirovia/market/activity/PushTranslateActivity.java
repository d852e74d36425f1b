/*
 * A pass-through screen with no UI of its own. It takes a push message string from the
 * "pushMessage" extra or, failing that, from the same-named query parameter of the intent's data
 * URI. It forwards the string as an extra to MainActivity when the React Native page has already
 * loaded, or to SplashActivity otherwise. It finishes without animation whether or not a message
 * was found.
 */
package com.prirovia.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.prirovia.market.base.BaseActivity;
import com.prirovia.market.rn.manager.RNLoadManager;
import com.prirovia.market.utils.L;

/**
 * @Type PushTranslateActivity
 * @Desc 推送中转页面，该页面只负责解析推送跳转的路由，传递给跳转路由，无任何页面逻辑
 */
public class PushTranslateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent(getIntent());
    }

    @Override
    protected boolean isScreenOrientationPortrait() {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent);
    }

    private void parseIntent(Intent intent) {
        final String pushMessage = getMessage(intent);
        L.v("PushTranslateActivity======>pushMessage: " + pushMessage);
        if (!TextUtils.isEmpty(pushMessage)) {
            Intent intentRoute = new Intent();
            // MainActivity only emits the event when a React context exists. Before the page has
            // loaded, the message goes through SplashActivity, which passes its extras on to
            // MainActivity.
            if (RNLoadManager.getInstance().isLoadRNPageCompleted()) {
                intentRoute.setClass(this, MainActivity.class);
            } else {
                intentRoute.setClass(this, SplashActivity.class);
            }
            intentRoute.putExtra("pushMessage", pushMessage);
            startActivity(intentRoute);
        }
        finishNoAnim();
    }

    /**
     * The extra takes priority over the URI. The result is null for a null intent, a missing extra
     * with no data URI, or any exception. It can be an empty string when the extra is empty and
     * the intent has no data.
     */
    private String getMessage(Intent intent) {
        if (intent == null) {
            return null;
        }
        try {
            String pushMessageString = intent.getStringExtra("pushMessage");
            if (!TextUtils.isEmpty(pushMessageString)) {
                return pushMessageString;
            }
            if (intent.getData() != null) {
                return intent.getData().getQueryParameter("pushMessage");
            }
            return pushMessageString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
