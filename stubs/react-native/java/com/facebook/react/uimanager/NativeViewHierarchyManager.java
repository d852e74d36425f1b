/*
 * Stand-in for React Native's NativeViewHierarchyManager: the native views by tag, with their
 * managers.
 */
package com.facebook.react.uimanager;

import android.util.SparseArray;
import android.view.View;

public class NativeViewHierarchyManager {

    private final SparseArray<View> mTagsToViews = new SparseArray<>();
    private final SparseArray<ViewManager> mTagsToViewManagers = new SparseArray<>();

    public View resolveView(int tag) {
        View view = mTagsToViews.get(tag);
        if (view == null) {
            // Throws IllegalArgumentException here, where React Native throws
            // IllegalViewOperationException with this message.
            throw new IllegalArgumentException("Trying to resolve view with tag " + tag + " which doesn't exist");
        }
        return view;
    }

    boolean holds(View view) {
        return mTagsToViews.get(view.getId()) == view;
    }

    /**
     * Null for a root view.
     */
    ViewManager resolveViewManager(int tag) {
        resolveView(tag);
        return mTagsToViewManagers.get(tag);
    }

    void addView(int tag, View view, ViewManager viewManager) {
        mTagsToViews.put(tag, view);
        mTagsToViewManagers.put(tag, viewManager);
    }

    void removeView(int tag) {
        mTagsToViews.remove(tag);
        mTagsToViewManagers.remove(tag);
    }
}
