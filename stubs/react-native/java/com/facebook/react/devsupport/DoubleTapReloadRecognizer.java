/*
 * Stand-in for React Native's DoubleTapReloadRecognizer: true for the second R key within 200 ms,
 * unless typed into a text field.
 */
package com.facebook.react.devsupport;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class DoubleTapReloadRecognizer {

    private static final long DOUBLE_TAP_MS = 200;
    private long mLastR = -1;

    public boolean didDoubleTapR(int keyCode, View view) {
        if (keyCode != KeyEvent.KEYCODE_R || view instanceof EditText) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        boolean doubleTap = mLastR >= 0 && now - mLastR <= DOUBLE_TAP_MS;
        mLastR = doubleTap ? -1 : now;
        return doubleTap;
    }
}
