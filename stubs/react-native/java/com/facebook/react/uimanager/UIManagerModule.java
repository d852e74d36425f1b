/*
 * Stand-in for React Native's UIManagerModule. JS (or a test playing it) makes native views by
 * manager name and tag, sets their props, nests them and sends them commands; the view methods
 * run on the calling thread, which must be the UI thread. Events go to JS through the event
 * dispatcher.
 */
package com.facebook.react.uimanager;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UIManagerModule extends ReactContextBaseJavaModule {

    private final Map<String, ViewManager> mViewManagers = new HashMap<>();
    private final NativeViewHierarchyManager mNativeViewHierarchyManager = new NativeViewHierarchyManager();
    private final EventDispatcher mEventDispatcher;
    private int mNextRootTag = 1;

    public UIManagerModule(ReactApplicationContext reactContext, List<ViewManager> viewManagers) {
        super(reactContext);
        for (ViewManager viewManager : viewManagers) {
            mViewManagers.put(viewManager.getName(), viewManager);
        }
        mEventDispatcher = new EventDispatcher(reactContext);
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    public EventDispatcher getEventDispatcher() {
        return mEventDispatcher;
    }

    /**
     * Root tags are 1, 11, 21 ...; JS picks the other tags.
     */
    public synchronized int addRootView(View rootView) {
        int tag = mNextRootTag;
        mNextRootTag += 10;
        rootView.setId(tag);
        mNativeViewHierarchyManager.addView(tag, rootView, null);
        return tag;
    }

    /**
     * Takes a plain Java map and no root tag, builds the view at once on the calling thread and
     * returns it, while React Native's createView is called from JS with a ReadableMap and a root
     * tag and queues the work for the UI thread.
     */
    public View createView(int tag, String managerName, Map<String, Object> props) {
        ViewManager viewManager = mViewManagers.get(managerName);
        if (viewManager == null) {
            throw new IllegalArgumentException("No ViewManager defined for class " + managerName);
        }
        Activity activity = getCurrentActivity();
        Context base = activity != null ? activity : getReactApplicationContext().getBaseContext();
        View view = viewManager.createView(tag, new ThemedReactContext(getReactApplicationContext(), base), props);
        mNativeViewHierarchyManager.addView(tag, view, viewManager);
        return view;
    }

    public void updateView(int tag, Map<String, Object> props) {
        mNativeViewHierarchyManager.resolveViewManager(tag).updateProperties(resolveView(tag), props);
    }

    /**
     * React Native has no such single-child call; JS adds, moves and removes children in batches
     * through manageChildren and setChildren.
     */
    public void addChild(int parentTag, int childTag, int index) {
        ViewGroupManager parentManager = (ViewGroupManager) mNativeViewHierarchyManager.resolveViewManager(parentTag);
        ViewGroup parent = (ViewGroup) resolveView(parentTag);
        if (parentManager == null) {
            parent.addView(resolveView(childTag), index);
        } else {
            parentManager.addView(parent, resolveView(childTag), index);
        }
    }

    /**
     * The removed view and the views under it are dropped.
     */
    public void removeChildAt(int parentTag, int index) {
        ViewGroupManager parentManager = (ViewGroupManager) mNativeViewHierarchyManager.resolveViewManager(parentTag);
        ViewGroup parent = (ViewGroup) resolveView(parentTag);
        View child;
        if (parentManager == null) {
            child = parent.getChildAt(index);
            parent.removeViewAt(index);
        } else {
            child = parentManager.getChildAt(parent, index);
            parentManager.removeViewAt(parent, index);
        }
        dropView(child);
    }

    private void dropView(View view) {
        if (view == null || !mNativeViewHierarchyManager.holds(view)) {
            return;
        }
        ViewManager viewManager = mNativeViewHierarchyManager.resolveViewManager(view.getId());
        viewManager.onDropViewInstance(view);
        if (viewManager instanceof ViewGroupManager) {
            ViewGroupManager groupManager = (ViewGroupManager) viewManager;
            for (int i = groupManager.getChildCount((ViewGroup) view) - 1; i >= 0; i--) {
                dropView(groupManager.getChildAt((ViewGroup) view, i));
            }
        }
        mNativeViewHierarchyManager.removeView(view.getId());
    }

    public void dispatchViewManagerCommand(int tag, int commandId, ReadableArray args) {
        mNativeViewHierarchyManager.resolveViewManager(tag).receiveCommand(resolveView(tag), commandId, args);
    }

    public View resolveView(int tag) {
        return mNativeViewHierarchyManager.resolveView(tag);
    }

    /**
     * Runs the block on the UI thread after what is queued there.
     */
    public void addUIBlock(final UIBlock block) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                block.execute(mNativeViewHierarchyManager);
            }
        });
    }
}
