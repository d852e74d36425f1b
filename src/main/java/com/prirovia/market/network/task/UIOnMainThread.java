/*
 * Moves work and task results onto the Android main thread through one static Handler bound to the
 * main Looper. runOnUiThread runs a Runnable there. sendToTarget sends a Bundle that the handler
 * unpacks and delivers to the IUIController that TaskManager holds under the bundle's
 * identification string.
 */
package com.prirovia.market.network.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prirovia.market.network.entity.MSG;

public final class UIOnMainThread {

    private static Handler mainHandler;

    static {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    Bundle info = msg.getData();
                    if (info == null)
                        return;
                    // The bundle is read under the keys taskId, identification and result. A
                    // missing taskId reads as 0, and a result that is not an MSG fails the cast.
                    int taskId = info.getInt("taskId");
                    String identification = info.getString("identification");
                    MSG result = (MSG) info.get("result");
                    IUIController controller = TaskManager.getInstance().getUIController(identification);
                    // Results whose identification has no registered controller are dropped.
                    if (controller == null) {
                        return;
                    }
                    controller.refreshUI(taskId, result);
                }
            };
        }
    }

    public static void runOnUiThread(Runnable test) {
        if (test == null) {
            return;
        }

        // On the main thread the Runnable runs at once and synchronously; from any other thread it
        // is queued on the main Looper.
        if (!isOnUiThread()) {
            mainHandler.post(test);
        } else {
            test.run();
        }
    }

    public static void sendToTarget(Bundle data) {
        Message msg = mainHandler.obtainMessage();
        msg.setData(data);
        msg.sendToTarget();
    }


    public static boolean isOnUiThread() {
        Looper looper = Looper.getMainLooper();
        return looper.getThread() == Thread.currentThread();
    }
}
