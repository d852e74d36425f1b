/*
 * Stand-in for React Native's ReadableArray: an array JS sent.
 */
package com.facebook.react.bridge;

public interface ReadableArray {

    int size();

    int getInt(int index);

    boolean getBoolean(int index);

    String getString(int index);
}
