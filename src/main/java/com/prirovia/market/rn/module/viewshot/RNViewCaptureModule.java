/*
 * Exposes captureView to JS as the "viewCapture" native module. It queues a UI block that finds
 * the native view for a React tag and draws it into a bitmap over white. The bitmap is written as
 * a JPEG to the image cache folder, and the promise is settled with the file URI or with an error
 * code.
 */
package com.prirovia.market.rn.module.viewshot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.prirovia.market.utils.FileUtil;

import java.io.File;

/***************************************************************************** 
 * @Description:View截图Module
 * 
 *****************************************************************************/
public class RNViewCaptureModule extends ReactContextBaseJavaModule {

    public RNViewCaptureModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "viewCapture";
    }

    /**
     * @Description 把tag对应的View截图存为缓存目录里的JPEG(白底)，resolve它的file://路径
     * @param tag
     * @param promise
     */
    @ReactMethod
    public void captureView(final int tag, final Promise promise) {
        // UIBlock 在 UI 线程上、排队的 UI 操作之后执行
        getReactApplicationContext().getNativeModule(UIManagerModule.class).addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                View view;
                try {
                    // resolveView throws when no view has the tag, and that becomes an E_NO_VIEW
                    // rejection.
                    view = nativeViewHierarchyManager.resolveView(tag);
                } catch (Exception e) {
                    promise.reject("E_NO_VIEW", "No view with tag " + tag, e);
                    return;
                }
                // Checked first because Bitmap.createBitmap throws for a zero width or height.
                if (view.getWidth() == 0 || view.getHeight() == 0) {
                    promise.reject("E_EMPTY_VIEW", "View " + tag + " has no size", null);
                    return;
                }
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // JPEG has no alpha, so the white fill keeps transparent areas from turning black.
                canvas.drawColor(Color.WHITE);
                view.draw(canvas);
                // The name is the current time in milliseconds; createFile returns null on
                // failure, which saveBitmapToSDCard reports as false.
                File file = FileUtil.createFile(FileUtil.getCacheImagePath(), System.currentTimeMillis() + ".jpg");
                if (FileUtil.saveBitmapToSDCard(bitmap, file, 100)) {
                    promise.resolve(Uri.fromFile(file).toString());
                } else {
                    promise.reject("E_CAPTURE_FAILED", "Can't save the capture of view " + tag, null);
                }
                // The bitmap is freed after the write, whatever the outcome.
                bitmap.recycle();
            }
        });
    }
}
