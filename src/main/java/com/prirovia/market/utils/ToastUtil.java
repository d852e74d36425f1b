/*
 * Shows a short centered toast, posting the work to the main thread so that callers on any thread
 * can use it.
 */
package com.prirovia.market.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.prirovia.market.network.task.UIOnMainThread;

public class ToastUtil {

    /**
     * Shows a short toast in the middle of the screen, from any thread.
     */
    public static void showCenter(final Context context, final String text) {
        // A null context or an empty text shows nothing.
        if (context == null || Util.isEmpty(text)) {
            return;
        }
        UIOnMainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so the toast does not depend on the caller's
                // context staying valid.
                Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
