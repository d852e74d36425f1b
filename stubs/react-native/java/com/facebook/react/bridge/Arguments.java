/*
 * Stand-in for React Native's Arguments: makes native maps and arrays, also from plain Java maps
 * and lists.
 */
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

public class Arguments {

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableNativeMap makeNativeMap(Map<String, ?> map) {
        WritableNativeMap nativeMap = new WritableNativeMap();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            nativeMap.put(entry.getKey(), toNative(entry.getValue()));
        }
        return nativeMap;
    }

    public static WritableNativeArray makeNativeArray(List<?> list) {
        WritableNativeArray nativeArray = new WritableNativeArray();
        for (Object value : list) {
            nativeArray.push(toNative(value));
        }
        return nativeArray;
    }

    static Object toNative(Object value) {
        if (value instanceof Map) {
            return makeNativeMap((Map<String, ?>) value);
        }
        if (value instanceof List) {
            return makeNativeArray((List<?>) value);
        }
        // Other values pass unchanged here, unlike React Native, which makes Long and Float
        // doubles, converts arrays and throws on unsupported types.
        return value;
    }

    static Object toJava(Object value) {
        if (value instanceof ReadableNativeMap) {
            return ((ReadableNativeMap) value).toHashMap();
        }
        if (value instanceof WritableNativeArray) {
            return ((WritableNativeArray) value).toArrayList();
        }
        return value;
    }
}
