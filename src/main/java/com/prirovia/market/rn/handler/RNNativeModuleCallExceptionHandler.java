/*
 * React Native native-module exception handler that passes each exception, joined into a message
 * string, to L.e and does not rethrow it.
 */
package com.prirovia.market.rn.handler;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.prirovia.market.utils.L;

public class RNNativeModuleCallExceptionHandler implements NativeModuleCallExceptionHandler {

    @Override
    public void handleException(Exception e) {
        L.e("handleException=========> " + e);
    }
}
