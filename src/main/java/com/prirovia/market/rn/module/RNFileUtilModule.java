/*
 * React Native module named "fileUtil" that reads a bundled asset file as UTF-8 text and returns
 * it to JavaScript under the key "fileJson".
 */
package com.prirovia.market.rn.module;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.prirovia.market.application.LoanApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RNFileUtilModule extends ReactContextBaseJavaModule {

    public RNFileUtilModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void readFile(String file, Callback callback) {
        // A null or empty name, or a null callback, returns without invoking any callback.
        if (file == null || "".equals(file)) return;
        if (callback == null) return;
        String content = getJsonString(file);

        WritableMap writableMap = Arguments.createMap();
        // A missing asset, a read error or an empty file all give an empty map with no "fileJson"
        // key.
        if (content != null && !"".equals(content)) {
            writableMap.putString("fileJson", content);
        }
        callback.invoke(writableMap);
    }

    /**
     * 读取assets 本地文件
     */
    private static String getJsonString(String fileName) {
        InputStream stream = null;
        try {
            stream = LoanApplication.getInstance().getAssets().open(fileName);
            if (stream == null) return null;
            StringBuffer buffer = new StringBuffer();
            InputStreamReader isr = new InputStreamReader(stream, "utf-8");
            BufferedReader reader = new BufferedReader(isr);
            int readint;
            while ((readint = reader.read()) > -1) {
                buffer.append((char) readint);
            }
            reader.close();
            return buffer.toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    @Override
    public String getName() {
        return "fileUtil";
    }

}
