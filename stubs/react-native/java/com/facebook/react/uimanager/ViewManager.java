/*
 * Stand-in for React Native's ViewManager: makes one kind of native view for JS, sets its
 * {@link ReactProp} props, runs its commands and drops it.
 */
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.JSSide;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class ViewManager<T extends View> {

    private Map<String, Method> mPropSetters;

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    protected void addEventEmitters(ThemedReactContext reactContext, T view) {
    }

    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }

    public Map<String, Integer> getCommandsMap() {
        return null;
    }

    public void receiveCommand(T root, int commandId, ReadableArray args) {
    }

    public void updateExtraData(T root, Object extraData) {
    }

    protected void onAfterUpdateTransaction(T view) {
    }

    public void onDropViewInstance(T view) {
    }

    T createView(int tag, ThemedReactContext reactContext, Map<String, Object> props) {
        T view = createViewInstance(reactContext);
        view.setId(tag);
        addEventEmitters(reactContext, view);
        updateProperties(view, props);
        return view;
    }

    /**
     * Props without a setter are left to layout, which does not run here.
     */
    void updateProperties(T view, Map<String, Object> props) {
        if (props != null) {
            for (Map.Entry<String, Object> prop : props.entrySet()) {
                Method setter = propSetters().get(prop.getKey());
                if (setter != null) {
                    setProperty(setter, view, prop.getValue());
                }
            }
        }
        onAfterUpdateTransaction(view);
    }

    private void setProperty(Method setter, T view, Object value) {
        ReactProp prop = setter.getAnnotation(ReactProp.class);
        Class<?> type = setter.getParameterTypes()[1];
        Object arg = JSSide.toNative(value, type);
        // Only boolean and int setters get their annotation default for a null prop here; React
        // Native also fills float and double defaults.
        if (value == null && type == boolean.class) {
            arg = prop.defaultBoolean();
        } else if (value == null && type == int.class) {
            arg = prop.defaultInt();
        }
        try {
            setter.invoke(this, view, arg);
        } catch (InvocationTargetException | IllegalAccessException | IllegalArgumentException e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            // React Native throws JSApplicationIllegalArgumentException with this message.
            throw new IllegalArgumentException("Error while updating property '" + prop.name() + "' of a view managed by: " + getName(), cause);
        }
    }

    private Map<String, Method> propSetters() {
        if (mPropSetters == null) {
            mPropSetters = new HashMap<>();
            for (Method method : getClass().getMethods()) {
                ReactProp prop = method.getAnnotation(ReactProp.class);
                // Only two-argument setters are found; React Native also supports ReactPropGroup
                // setters, which take an index.
                if (prop != null && method.getParameterTypes().length == 2) {
                    mPropSetters.put(prop.name(), method);
                }
            }
        }
        return mPropSetters;
    }
}
