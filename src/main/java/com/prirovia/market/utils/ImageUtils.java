/*
 * Launches system screens for picking a gallery image, taking a photo, recording video and
 * cropping an image, each through startActivityForResult with a code the caller supplies. It also
 * offers helpers that strip drawables from a view tree and decode a Base64 image. The instance
 * methods can first ask for runtime permissions through PermissionUtils, then call the static
 * launcher of the same name; without the check they call it directly. The camera, video and crop
 * launchers save their output file path in a static field before starting the activity, and each
 * later launch replaces that value. Exceptions thrown while building or starting an intent are
 * caught and printed, not rethrown.
 */
package com.prirovia.market.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

/**
 *图片工具类
 */
public class ImageUtils {

    /**
     * Set by openCameraImage only after the output file was created; it is static, so it outlives
     * the call and the next photo launch replaces it.
     */
    public static String cameraImagePath;//图片路径
    /**
     * Set by openCameraRecord the same way, only when its .mp4 file was created.
     */
    public static String cameraVideoPath;//视频路径
    /**
     * Set by the six-argument cropImage as its first step, so it holds the save path even if
     * launching the crop then throws.
     */
    public static String cropImagePath;//裁剪图片路径

    /**
     * The code of the latest request. Each permission callback launches with its own call's code.
     */
    private int  curRequestCode;

    /**
     * An enum holder: INSTANCE, and with it the single ImageUtils, is built the first time
     * getInstance reaches this enum.
     */
    private enum Singleton {
        INSTANCE;

        private ImageUtils singleton;

        //JVM会保证此方法绝对只调用一次
        Singleton() {
            singleton = new ImageUtils();
        }

        public ImageUtils getSingleton() {
            return singleton;
        }

    }

    /**
     * Returns the same object on every call, so curRequestCode is shared by all callers.
     */
    public static ImageUtils getInstance() {
        return Singleton.INSTANCE.getSingleton();
    }


    /**
     * 打开本地图片
     * @param isCheckPermission 是否检查权限
     */
    public void openLocalImage(final Activity activity, final int requestCode, boolean isCheckPermission){
        // Overwritten on every launch call, so it holds only the most recent code, even while an
        // earlier permission request is still pending.
        this.curRequestCode = requestCode;
        if(isCheckPermission){
            // Both storage permissions are requested; one callback opens the picker and the other
            // leads toward system settings.
            PermissionUtils.requestMultiPermissionsAll(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    new PermissionUtils.PermissionGrant() {
                        @Override
                        public void onPermissionGranted() {
                            // Delegates to the static launcher, using the requestCode captured
                            // from this call.
                            ImageUtils.openLocalImage(activity, requestCode);
                        }

                        @Override
                        public void onPermissionDenied(String[] deniedPermissions, int[] deniedPermissionCodes) {
                            // On denial no picker is opened; instead the activity and this message
                            // go to openSystemSetting.
                            PermissionUtils.openSystemSetting(activity, "打开相册失败。\n\n请前往\"设置\"-\"权限管理\"-打开所需权限。");
                        }
                    });

        }else {
            // No permission request is made on this path.
            openLocalImage(activity, requestCode);
        }
    }

    /**
     * 打开摄像头拍照
     * @param isCheckPermission 是否检查权限
     */
    public void openCameraImage(final Activity activity, final int requestCode, boolean isCheckPermission){
        this.curRequestCode = requestCode;
        if(isCheckPermission){
             // Taking a photo also needs CAMERA, on top of the two storage permissions.
             PermissionUtils.requestMultiPermissionsAll(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},
                    new PermissionUtils.PermissionGrant() {
                        @Override
                        public void onPermissionGranted() {
                            ImageUtils.openCameraImage(activity, requestCode);
                        }

                        @Override
                        public void onPermissionDenied(String[] deniedPermissions, int[] deniedPermissionCodes) {
                            PermissionUtils.openSystemSetting(activity, "打开摄像头失败。\n\n请前往\"设置\"-\"权限管理\"-打开所需权限。");
                        }
                    });

        }else {
            openCameraImage(activity, requestCode);
        }
    }

    /**
     * 摄像视频
     * @param isCheckPermission 是否检查权限
     */
    public void openCameraRecord(final Activity activity, final int requestCode, boolean isCheckPermission){
        this.curRequestCode = requestCode;
        if(isCheckPermission){
            // Recording video adds RECORD_AUDIO to the photo set, so four permissions are
            // requested.
            PermissionUtils.requestMultiPermissionsAll(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},
                    new PermissionUtils.PermissionGrant() {
                        @Override
                        public void onPermissionGranted() {
                            ImageUtils.openCameraRecord(activity, requestCode);
                        }

                        @Override
                        public void onPermissionDenied(String[] deniedPermissions, int[] deniedPermissionCodes) {
                            PermissionUtils.openSystemSetting(activity, "打开摄像头失败。\n\n请前往\"设置\"-\"权限管理\"-打开所需权限。");
                        }
                    });

        }else {
            openCameraRecord(activity, requestCode);
        }
    }

    /**
     * 打开本地图片
     */
    public static void openLocalImage(final Activity activity, int requestCode){
        try {
            // ACTION_GET_CONTENT with an image MIME type lets the user choose an existing image;
            // the pick comes back under requestCode.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开摄像头拍照
     * @param activity
     */
    public static void openCameraImage(final Activity activity, int requestCode) {
        // The check runs before any file is created, so a device without a camera gets a toast and
        // no empty file.
        if(!isCameraAvailable(activity)){
            ToastUtil.showCenter(activity,"当前摄像头不可用");
            return ;
        }
        try {
            // The file name is IMG plus the current time in milliseconds, so two launches in the
            // same millisecond would ask for the same name.
            File file = FileUtil.createFile(FileUtil.getDCIMCameraPath(), "IMG"+System.currentTimeMillis()+".jpg");
            // If createFile gives null, nothing launches and cameraImagePath keeps its previous
            // value.
            if (file != null) {
                cameraImagePath = file.getAbsolutePath();
                Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri imageUri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = Util.getFileUri(activity, file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    imageUri = Uri.fromFile(file);
                }
                // EXTRA_OUTPUT tells the camera app to write the full image to this URI instead of
                // returning only a thumbnail.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开相机录制视频
     * @param activity
     * @param requestCode
     */
    public static void openCameraRecord(Activity activity, int requestCode) {
        if(!isCameraAvailable(activity)){
            ToastUtil.showCenter(activity,"当前摄像头不可用");
            return ;
        }
        try {
            File file = FileUtil.createFile(FileUtil.getDCIMCameraPath(), "IMG"+System.currentTimeMillis()+".mp4");
            if (file != null) {
                cameraVideoPath = file.getAbsolutePath();
                // The quality extra set next is 1, which MediaStore treats as high quality (0 is
                // low).
                Intent intent=new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                //设置视频质量
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                Uri imageUri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = Util.getFileUri(activity, file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    imageUri = Uri.fromFile(file);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否有摄像头
     * @return
     */
    public static boolean isCameraAvailable(Context context){
        // True if the device reports a camera through either FEATURE_CAMERA or FEATURE_CAMERA_ANY.
        return (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY));
    }

    /**
     * 裁剪图片
     */
    public static  void cropImage(final Activity activity, int activityRequestCode, String  srcFilePath){
        // The file name is fixed, so each crop goes to the same IMG_crop.jpg in the cache image
        // folder.
        File file = FileUtil.createFile(FileUtil.getCacheImagePath(), "IMG_crop.jpg");
        if (file != null) {
            // Passing -1 for both sizes makes the crop fall back to 500 by 500.
            ImageUtils.cropImage(activity, activityRequestCode, srcFilePath, file.getAbsolutePath(), -1, -1);
        }
    }

    /**
     * 裁剪图片
     * @param srcFilePath The picture file to be cropped
     * @param saveFilePath Crop save path
     * @param outputX Crop size
     * @param outputY Crop size
     */
    public static void cropImage(final Activity activity, int activityRequestCode, String srcFilePath, String saveFilePath, int outputX, int outputY) {
        try {
            cropImagePath = saveFilePath;
            // The destination is a plain file URI on every API level; only the source URI changes
            // with the version check.
            Uri destinationUri = Uri.fromFile(new File(saveFilePath));
            Intent intent = new Intent("com.android.camera.action.CROP");// call the system cropping method
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = Util.getFileUri(activity, new File(srcFilePath));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Write access is granted along with read access on API 24 and later.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(new File(srcFilePath));
            }
            intent.setDataAndType(uri, "image/*");//set the data and type
            intent.putExtra(MediaStore.EXTRA_OUTPUT, destinationUri);
            intent.putExtra("crop", "true");//Crop box
            // Equal aspect values fix the crop box to a square.
            intent.putExtra("aspectX", 1);//Crop box aspect ratio
            intent.putExtra("aspectY", 1);
            // With return-data false the cropper writes to EXTRA_OUTPUT and does not put a bitmap
            // into the result intent.
            intent.putExtra("return-data", false);
            intent.putExtra("scaleUpIfNeeded", true);// No blacks achieved
            intent.putExtra("noFaceDetection", true);
            // Sizes of zero or less fall back to 500; for example, -1 gives 500 and 800 stays 800.
            intent.putExtra("outputX", (outputX > 0) ? outputX : 500);
            intent.putExtra("outputY", (outputY > 0) ? outputY : 500);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());//Compressed format

            activity.startActivityForResult(intent, activityRequestCode);
        } catch (Exception e) {
            // L.v logs only while L.isDebug is true; the stack trace below is printed either way.
            L.v("cropImage================>" + e.toString());
            e.printStackTrace();
        }
    }
    

    /**
     * 清除imageView缓存，释放内存
     *
     * @param view
     */
    public static void recycleBitmap(ViewGroup view) {
        // A null root returns at once.
        if (view == null)
            return;
        // Only the root's children are changed; the root's own background is left alone.
        int childCount = view.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = view.getChildAt(i);
            // Every child loses its background, nested groups included, before the recursion or
            // the image step.
            child.setBackgroundDrawable(null);
            if (child instanceof ViewGroup) {
                // Recursion walks the whole subtree; image drawables are cleared only on children
                // that are not ViewGroups.
                recycleBitmap((ViewGroup) child);
            }else if(child instanceof ImageView ){
                ((ImageView)child).setImageDrawable(null);
            }
        }
    }

    /**
     * 将base64转为 bitmat
     *
     * @param str
     * @return
     */
    public static Bitmap base64StrToBitmap(String str) {
        // Input that Util.isEmpty rejects returns null without decoding.
        if (Util.isEmpty(str)) {
            return null;
        }
        try {
            // Base64.decode throws IllegalArgumentException on bad input, which the catch below
            // turns into null; decodeByteArray also returns null when the bytes are not an image.
            byte[] b = Base64.decode(str, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
