/*
 * Exposes the platform NumberPicker to JS as "AndroidWheelView". Items become its displayed values
 * over the range 0 to n-1, and a selectedIndex is parked in the view's tag until the prop update
 * ends. Each user change is sent back as a SelectedEvent.
 */
package com.prirovia.market.rn.view.wheelview;

import android.widget.NumberPicker;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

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

    @Override
    protected void addEventEmitters(final ThemedReactContext reactContext, NumberPicker view) {
        // 用户滚动选中后把下标和选项发给 JS
        view.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The min value is 0, so newVal indexes the displayed values directly.
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher()
                        .dispatchEvent(new SelectedEvent(picker.getId(), newVal, picker.getDisplayedValues()[newVal]));
            }
        });
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Maps the event name to the JS prop onSelected.
        return MapBuilder.<String, Object>of(SelectedEvent.EVENT_NAME, MapBuilder.of("registrationName", "onSelected"));
    }

    /**
     * 滚轮的选项；空列表时显示一个空项
     */
    @ReactProp(name = "items")
    public void setItems(NumberPicker view, ReadableArray items) {
        int size = items == null ? 0 : items.size();
        String[] values = new String[Math.max(size, 1)];
        // Example: items ["a", "b"] give size 2 and the array ["a", "b"], so the blank is
        // overwritten; null or empty items give [""] with max 0.
        values[0] = "";
        for (int i = 0; i < size; i++) {
            values[i] = items.getString(i);
        }
        // 先清空显示值，否则改 max 时 NumberPicker 因显示值不够而抛异常
        view.setDisplayedValues(null);
        view.setMinValue(0);
        view.setMaxValue(values.length - 1);
        view.setDisplayedValues(values);
    }

    /**
     * 选中项的下标，在 onAfterUpdateTransaction 里生效，不依赖与 items 的先后
     */
    @ReactProp(name = "selectedIndex")
    public void setSelectedIndex(NumberPicker view, int index) {
        // The tag holds the pending index until onAfterUpdateTransaction reads it.
        view.setTag(index);
    }

    @Override
    protected void onAfterUpdateTransaction(NumberPicker view) {
        super.onAfterUpdateTransaction(view);
        // 超出范围的下标取最近的一项
        if (view.getTag() instanceof Integer) {
            // Example: index 5 with max 2 selects 2, and -1 selects 0.
            view.setValue(Math.max(0, Math.min((Integer) view.getTag(), view.getMaxValue())));
            // Cleared so that a later update without selectedIndex does not move the wheel back.
            view.setTag(null);
        }
    }
}
