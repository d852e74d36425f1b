/*
 * Stand-in for React Native's NativeModuleCallExceptionHandler: gets what a native module call
 * throws.
 */
package com.facebook.react.bridge;

public interface NativeModuleCallExceptionHandler {

    void handleException(Exception e);
}
