/*
 * A React Native root view whose touch interception can be switched off by a flag. While the flag
 * is set, each intercepted event is shown to the base class as a cancel and the view declines to
 * intercept, so child views keep the gesture.
 */
package com.prirovia.market.rn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.react.ReactRootView;

public class RNReactRootView extends ReactRootView {
    private boolean isDisallowInterceptTouchEvent = false;

    public RNReactRootView(Context context) {
        super(context);
    }

    public RNReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RNReactRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isDisallowInterceptTouchEvent) {
            // A copy is made so the caller's event keeps its real action. Only the copy is turned
            // into a cancel, so the base class sees the gesture end.
            MotionEvent nev = MotionEvent.obtain(ev);
            nev.setAction(MotionEvent.ACTION_CANCEL);
            super.onInterceptTouchEvent(nev);
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public boolean isDisallowInterceptTouchEvent() {
        return isDisallowInterceptTouchEvent;
    }

    public void setDisallowInterceptTouchEvent(boolean disallowInterceptTouchEvent) {
        isDisallowInterceptTouchEvent = disallowInterceptTouchEvent;
    }


}
