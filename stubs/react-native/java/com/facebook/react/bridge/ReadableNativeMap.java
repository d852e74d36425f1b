/*
 * Stand-in for React Native's ReadableNativeMap: holds plain Java values (nested maps and arrays
 * as native maps and arrays) and gives them back with toHashMap.
 */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

/**
 * Values are kept in a plain Java HashMap here, while React Native's ReadableNativeMap reads them
 * from native memory through JNI.
 */
public class ReadableNativeMap implements ReadableMap {

    final HashMap<String, Object> mValues = new HashMap<>();

    @Override
    public boolean hasKey(String name) {
        return mValues.containsKey(name);
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) value(name);
    }

    @Override
    public int getInt(String name) {
        return ((Number) value(name)).intValue();
    }

    @Override
    public String getString(String name) {
        return (String) value(name);
    }

    private Object value(String name) {
        if (!mValues.containsKey(name)) {
            throw new IllegalArgumentException("No such key: " + name);
        }
        return mValues.get(name);
    }

    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : mValues.entrySet()) {
            map.put(entry.getKey(), Arguments.toJava(entry.getValue()));
        }
        return map;
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
