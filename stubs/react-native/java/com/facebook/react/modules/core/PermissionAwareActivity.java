/*
 * Stand-in for React Native's PermissionAwareActivity: an activity that asks for permissions on
 * behalf of React Native and hands the answer to the listener.
 */
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {

    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
