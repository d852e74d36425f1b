/*
 * Lets JavaScript pick an image from the photo library or the camera, optionally crop it, and get
 * back a resized JPEG copy in the cache directory. A launch call stores the request options and
 * the JS callback in fields and starts the external activity. The module is registered as an
 * activity event listener, so the result comes back through onActivityResult. That method branches
 * on the request code and either starts a crop or hands a file path to handleImage. handleImage
 * scales, rotates and saves the image. callBack then answers the stored callback once and restores
 * the default options.
 */
package com.prirovia.market.rn.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.prirovia.market.network.task.UIOnMainThread;
import com.prirovia.market.utils.FileUtil;
import com.prirovia.market.utils.ImageUtils;
import com.prirovia.market.utils.L;
import com.prirovia.market.utils.SelectDialog;
import com.prirovia.market.utils.ToastUtil;
import com.prirovia.market.utils.UriUtils;
import com.prirovia.market.utils.Util;

import java.io.File;
import java.util.Arrays;

/***************************************************************************** 
 * @Description:图片选择模块
 * 
 *****************************************************************************/
public class RNImagePickerModule extends ReactContextBaseJavaModule implements ActivityEventListener{

    /***************相机请求码***************/
    private static final int CODE_GET_IMAGE_FROM_CAMERA = 301;
    /***************相册请求码***************/
    private static final int CODE_GET_IMAGE_FROM_PHONE = 302;
    /***************裁剪图片请求码***************/
    private static final int CODE_CROP_IMAGE = 303;
    /***************图片回调函数***************/
    private Callback imageCallback;
    /***************图片是否需要裁剪***************/
    private boolean needCrop;
    /***************图片压缩质量***************/
    private int quality;
    /***************图片宽***************/
    private int width;
    /***************图片高***************/
    private int height;

    /**
     * Registering here routes every activity result into onActivityResult, which keeps only the
     * three request codes above.
     */
    public RNImagePickerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up under this name.
        return "imagePicker";
    }

    /**
     * @param readableMap
     * @param callback
     * @Description 展示图片选择选项
     */
    @ReactMethod
    public void showImagePicker(final ReadableMap readableMap, final Callback callback) {
        // If there is no activity or no callback, no dialog is shown and the callback is never
        // invoked.
        if (getCurrentActivity() == null || callback == null) {
            return;
        }
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String[] options = {"从手机相册选择", "拍照"};
                // Choice 0 opens the photo library and choice 1 opens the camera; both get the
                // same option map and callback.
                new SelectDialog(getCurrentActivity()).showDialog(Arrays.asList(options), true, new SelectDialog.OnSelectListener() {
                    @Override
                    public void select(int index, Object object) {
                        switch (index) {
                            case 0:
                                launchImageLibrary(readableMap, callback);
                                break;
                            case 1:
                                launchCamera(readableMap, callback);
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * @param readableMap
     * @param callback
     * @Description 从手机相册选择图片
     */
    @ReactMethod
    public void launchImageLibrary(ReadableMap readableMap, Callback callback) {
        if (getCurrentActivity() == null) {
            return;
        }
        // Options and callback must be stored before the activity starts, because onActivityResult
        // reads them later; a second launch before the result arrives overwrites them.
        initParams(readableMap);
        this.imageCallback = callback;
        UIOnMainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageUtils.getInstance().openLocalImage(getCurrentActivity(), CODE_GET_IMAGE_FROM_PHONE, true);
            }
        });
    }

    /**
     * @param readableMap
     * @param callback
     * @Description 拍照
     */
    @ReactMethod
    public void launchCamera(ReadableMap readableMap, Callback callback) {
        if (getCurrentActivity() == null) {
            return;
        }
        initParams(readableMap);
        this.imageCallback = callback;
        UIOnMainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageUtils.getInstance().openCameraImage(getCurrentActivity(), CODE_GET_IMAGE_FROM_CAMERA, true);
            }
        });
    }

    /**
     * @param readableMap
     * @Description 初始化参数
     */
    private void initParams(ReadableMap readableMap) {
        // Defaults are restored first, so keys left out of this call do not inherit values from an
        // earlier call.
        resetParams();
        // A map of any other type, or a null map, leaves all four defaults in place.
        if (readableMap != null && readableMap instanceof ReadableNativeMap) {
            ReadableNativeMap nativeMap = (ReadableNativeMap) readableMap;
            if (nativeMap.hasKey("allowsEditing")) {
                needCrop = nativeMap.getBoolean("allowsEditing");
            }
            if (nativeMap.hasKey("quality")) {
                quality = nativeMap.getInt("quality");
                // Out-of-range values fall back to full quality; for example, 150 or -5 both
                // become 100, while 80 is kept.
                if (quality < 0 || quality > 100) {
                    quality = 100;
                }
            }
            if (nativeMap.hasKey("width")) {
                width = nativeMap.getInt("width");
            }
            if (nativeMap.hasKey("height")) {
                height = nativeMap.getInt("height");
            }
        }
    }

    /**
     * @Description 重置参数
     */
    private void resetParams() {
        needCrop = true;
        quality = 100;
        width = 720;
        height = 1080;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CODE_GET_IMAGE_FROM_CAMERA:
                // The camera writes to ImageUtils.cameraImagePath; on cancel or failure that path
                // is cleared so a stale photo is not reused.
                if (resultCode == Activity.RESULT_OK && ImageUtils.cameraImagePath != null && getCurrentActivity()!=null) {
                    if(needCrop) {
                        ImageUtils.cropImage(activity, CODE_CROP_IMAGE, ImageUtils.cameraImagePath);
                    }else{
                        handleImage(ImageUtils.cameraImagePath);
                    }
                }else{
                    ImageUtils.cameraImagePath = null;
                }
                break;
            case CODE_GET_IMAGE_FROM_PHONE:
                if (resultCode == Activity.RESULT_OK && data!=null && data.getData()!=null && getCurrentActivity()!=null) {
                    // The returned content Uri is turned into a file path before the same
                    // crop-or-process choice as the camera branch.
                    String picturePath = UriUtils.getPathFromUri(activity, data.getData());
                    if(needCrop) {
                        ImageUtils.cropImage(activity, CODE_CROP_IMAGE,picturePath);
                    }else {
                        handleImage(picturePath);
                    }
                }
                break;
            case CODE_CROP_IMAGE:
                // The crop writes its output to ImageUtils.cropImagePath; a cancelled crop clears
                // it and the callback is not answered.
                if (resultCode != Activity.RESULT_OK || ImageUtils.cropImagePath == null) {
                    ImageUtils.cropImagePath = null;
                    break;
                }
                handleImage(ImageUtils.cropImagePath);
                break;
            default:
                break;
        }
    }


    /**
     * Required by ActivityEventListener; new intents need no handling here.
     */
    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * @param imagePath
     * @Description 处理图片
     */
    private void handleImage(String imagePath) {
        L.v("handleImage=====>" + imagePath);
        File file = null;
        // An empty path skips all image work, so file stays null and the callback gets an empty
        // map.
        if (!Util.isEmpty(imagePath)) {
            // The rotation read from the source file is applied to the bitmap decoded with the
            // width and height bounds, and the rotated bitmap is what gets saved.
            int degree = FileUtil.readPictureDegree(imagePath);
            Bitmap bitmapPic = FileUtil.getLocalBitmap(imagePath, width, height);
            bitmapPic = FileUtil.rotateImageView(bitmapPic, degree);
            // The file name is fixed, so each pick overwrites the same cached file, and a uri
            // handed out earlier then points at the newer image.
            file = FileUtil.createFile(FileUtil.getCacheImagePath(), "IMG_crop_copy.jpg");
            FileUtil.saveBitmapToSDCard(bitmapPic, file, quality);
            // The bitmap is recycled only after it has been written, because the save still reads
            // it.
            if (bitmapPic != null) {
                bitmapPic.recycle();
            }
        }
        callBack(file);
    }

    /**
     * 回调文件信息
     *
     * @param file 文件
     */
    private void callBack(File file) {
        if(imageCallback!=null){
            WritableMap imageInfo = Arguments.createMap();
            // A null file skips this block, so the callback receives an empty map.
            if(file != null) {
                L.v("imagePick======> fileName: " + file.getName() + "    fileSize:" + file.length() + "   filePath:" + file.getAbsolutePath());
                // A zero-length output shows a toast and returns without invoking or clearing the
                // callback and without resetting the options.
                if(file.length()>0) {
                    imageInfo.putString("fileName", file.getName());
                    imageInfo.putString("fileSize", String.valueOf(file.length()));
                    imageInfo.putString("uri", "file://" + file.getAbsolutePath());
                }else{
                    ToastUtil.showCenter(getCurrentActivity(), "图片不合法，请重新选择！");
                    return;
                }
            }
            // A React Native callback may be invoked only once, so the field is cleared right
            // after use.
            imageCallback.invoke(imageInfo);
            imageCallback = null;
        }
        resetParams();


    }
}
