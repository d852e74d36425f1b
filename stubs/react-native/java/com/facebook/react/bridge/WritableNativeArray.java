/*
 * Stand-in for React Native's WritableNativeArray: holds plain Java values.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike React Native's WritableNativeArray, this is no WritableArray and has no public push
 * methods; only package code adds values.
 */
public class WritableNativeArray implements ReadableArray {

    private final List<Object> mValues = new ArrayList<>();

    @Override
    public int size() {
        return mValues.size();
    }

    @Override
    public int getInt(int index) {
        return ((Number) mValues.get(index)).intValue();
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) mValues.get(index);
    }

    @Override
    public String getString(int index) {
        return (String) mValues.get(index);
    }

    void push(Object value) {
        mValues.add(value);
    }

    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : mValues) {
            list.add(Arguments.toJava(value));
        }
        return list;
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
