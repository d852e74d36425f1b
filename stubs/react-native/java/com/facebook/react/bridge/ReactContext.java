/*
 * Stand-in for React Native's ReactContext: a ContextWrapper that holds one React instance's native
 * modules, its current activity (kept from resume until the host is destroyed), its activity and
 * lifecycle event listeners and its JS side.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {

    /**
     * What every context of one instance shares.
     */
    private static class State {
        final List<NativeModule> modules = new CopyOnWriteArrayList<>();
        final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
        final List<LifecycleEventListener> lifecycleEventListeners = new CopyOnWriteArrayList<>();
        volatile Activity currentActivity;
        volatile NativeModuleCallExceptionHandler exceptionHandler;
        JSSide js;
    }

    private final State mState;

    public ReactContext(Context base) {
        super(base);
        mState = new State();
        mState.js = new JSSide(this);
    }

    /**
     * Stand-in only: a context over another base that shares the instance of {@code shared}.
     */
    protected ReactContext(Context base, ReactContext shared) {
        super(base);
        mState = shared.mState;
    }

    /**
     * Stand-in only: called once by the instance manager after the modules were made.
     */
    public void initializeWithModules(List<NativeModule> modules, NativeModuleCallExceptionHandler exceptionHandler) {
        mState.modules.addAll(modules);
        mState.exceptionHandler = exceptionHandler;
    }

    public Activity getCurrentActivity() {
        return mState.currentActivity;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        for (NativeModule module : mState.modules) {
            if (moduleInterface.isInstance(module)) {
                return moduleInterface.cast(module);
            }
        }
        return null;
    }

    NativeModule getNativeModule(String name) {
        for (NativeModule module : mState.modules) {
            if (module.getName().equals(name)) {
                return module;
            }
        }
        throw new IllegalArgumentException("No native module " + name);
    }

    NativeModuleCallExceptionHandler getExceptionHandler() {
        return mState.exceptionHandler;
    }

    /**
     * The JS modules native code calls are recorded by the JS side.
     */
    public <T> T getJSModule(Class<T> jsInterface) {
        if (!jsInterface.isInstance(mState.js)) {
            throw new IllegalArgumentException("No JS module " + jsInterface.getName());
        }
        return jsInterface.cast(mState.js);
    }

    JSSide getJSSide() {
        return mState.js;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mState.activityEventListeners.add(listener);
    }

    public void removeActivityEventListener(ActivityEventListener listener) {
        mState.activityEventListeners.remove(listener);
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        mState.lifecycleEventListeners.add(listener);
    }

    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        mState.lifecycleEventListeners.remove(listener);
    }

    public void onHostResume(Activity activity) {
        mState.currentActivity = activity;
        for (LifecycleEventListener listener : mState.lifecycleEventListeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : mState.lifecycleEventListeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy() {
        for (LifecycleEventListener listener : mState.lifecycleEventListeners) {
            listener.onHostDestroy();
        }
        mState.currentActivity = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : mState.activityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        for (ActivityEventListener listener : mState.activityEventListeners) {
            listener.onNewIntent(intent);
        }
    }

    /**
     * Ends the instance: no activity, and the modules thread stops.
     */
    public void destroy() {
        mState.currentActivity = null;
        mState.js.shutdown();
    }
}
