/*
 * Builds and shows an AlertDialog in one call, adding a title, message or button only when its
 * text is non-empty. Both buttons share one listener. It returns null instead of showing when
 * there is no context or the Activity is finishing.
 */
package com.prirovia.market.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class D {

    /**
     * The default is a dialog the user cannot dismiss with back or by tapping outside.
     */
    public static AlertDialog show(Context ctx, String title, String message, String negative, String positive, DialogInterface.OnClickListener handler){
        return show(ctx, title, message, negative, positive, handler, false);
    }

    public static AlertDialog show(Context ctx, String title, String message, String negative, String positive, DialogInterface.OnClickListener handler, boolean isCancel){
        if(null == ctx) return null;
        if(ctx instanceof Activity && ((Activity)ctx).isFinishing()) return null;

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setCancelable(isCancel);
        if(!Util.isEmpty(title)) builder.setTitle(title);
        if(!Util.isEmpty(message)) builder.setMessage(message);
        // The same handler serves both buttons, so it must tell them apart by its `which`
        // argument.
        if(!Util.isEmpty(negative)) builder.setNegativeButton(negative, handler);
        if(!Util.isEmpty(positive)) builder.setPositiveButton(positive, handler);

        // The finishing check is repeated just before show because the Activity may have started
        // finishing while the dialog was being built.
        if(ctx instanceof Activity && ((Activity)ctx).isFinishing()) return null;
        AlertDialog dialog = builder.show();
        // isCancel controls both back-key cancelling and tapping outside the dialog.
        dialog.setCanceledOnTouchOutside(isCancel);
        return dialog;
    }
}
