package com.prirovia.market.rn.view.wheelview;

import android.widget.NumberPicker;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * 滚轮选择 View，使用系统的 NumberPicker
 */
public class RNWheelViewManager extends SimpleViewManager<NumberPicker> {

    @Override
    public String getName() {
        return "AndroidWheelView";
    }

    @Override
    protected NumberPicker createViewInstance(ThemedReactContext reactContext) {
        return new NumberPicker(reactContext);
    }
}
