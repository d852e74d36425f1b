/*
 * Builds the app's folder paths from one root and offers static file helpers. Most paths sit under
 * getRootPath, which needs LoanApplication's instance and so works only after the application's
 * onCreate. The helpers create, read, write, list, delete and unzip files, and load, rotate and
 * save bitmaps. Failures are mostly caught, printed and turned into false, null, 0 or an empty
 * list; readFile throws instead.
 */
package com.prirovia.market.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import com.prirovia.market.application.LoanApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The app's folders, each ending with a separator (all but Downloads under the app's own storage),
 * and file helpers.
 */
public class FileUtil {

    private static String getRootPath() {
        Context context = LoanApplication.getInstance();
        // getExternalFilesDir returns null when shared storage is unavailable, and the app's
        // internal files folder is used in that case.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return root.getAbsolutePath() + File.separator;
    }

    /** Unzipped React Native bundles, one folder each. */
    public static String getBundlePath() {
        return getRootPath() + "bundle" + File.separator;
    }

    /** Debug logs, one folder a day. */
    public static String getLogPath() {
        return getRootPath() + "log" + File.separator;
    }

    /** The app's own update apk. */
    public static String getApkPath() {
        return getRootPath() + "apk" + File.separator;
    }

    /**
     * The public Downloads folder, where DownloadManager puts the files DownLoadUtil enqueues.
     */
    public static String getDownloadPath() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator;
    }

    /** Cropped and scaled images. */
    public static String getCacheImagePath() {
        return getRootPath() + "cache" + File.separator + "image" + File.separator;
    }

    /** Photos and videos taken with the camera. */
    public static String getDCIMCameraPath() {
        return getRootPath() + "DCIM" + File.separator + "Camera" + File.separator;
    }

    /**
     * Logs every folder path through L.v; nothing is created.
     */
    public static void test() {
        L.v("FileUtil=====> bundle: " + getBundlePath());
        L.v("FileUtil=====> log: " + getLogPath());
        L.v("FileUtil=====> apk: " + getApkPath());
        L.v("FileUtil=====> download: " + getDownloadPath());
        L.v("FileUtil=====> image cache: " + getCacheImagePath());
        L.v("FileUtil=====> camera: " + getDCIMCameraPath());
    }

    public static boolean createDir(String dirPath) {
        File dir = new File(dirPath);
        // True when the folder already exists or is created with its parents; false when the path
        // names a plain file or mkdirs fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * The file name in dirPath, created with its folder when missing; null when that fails.
     */
    public static File createFile(String dirPath, String fileName) {
        try {
            if (!createDir(dirPath)) {
                return null;
            }
            File file = new File(dirPath, fileName);
            // An existing file is returned as it is, without being truncated.
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
            return file;
        } catch (IOException e) {
            // Prints the failure and returns null, the same result as a failed folder or file
            // creation.
            e.printStackTrace();
            return null;
        }
    }

    public static String readFile(File file) throws IOException {
        // Reads the whole file into memory before decoding it as UTF-8. Open and read errors
        // propagate to the caller, and the stream is closed in every case.
        InputStream is = new FileInputStream(file);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
            return bos.toString("UTF-8");
        } finally {
            is.close();
        }
    }

    public static boolean writeFile(File file, String content, boolean append) {
        OutputStream os = null;
        try {
            // With append false the file is truncated first; the stream is closed whether or not
            // the write succeeds.
            os = new FileOutputStream(file, append);
            os.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(os);
        }
    }

    /**
     * Paths (or names) of the files directly in dirPath; empty when there is no such folder.
     */
    public static List<String> getAllFile(String dirPath, boolean isFullPath) {
        List<String> list = new ArrayList<>();
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (File file : files) {
                // Subfolders are skipped and not searched, and the order is whatever listFiles
                // gives, which is unspecified.
                if (file.isFile()) {
                    list.add(isFullPath ? file.getAbsolutePath() : file.getName());
                }
            }
        }
        return list;
    }

    public static boolean deleteFile(String filePath) {
        if (Util.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        // False for a folder, a missing file or an empty path.
        return file.isFile() && file.delete();
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static boolean deleteDirectory(String dirPath) {
        if (Util.isEmpty(dirPath)) {
            return false;
        }
        return delete(new File(dirPath));
    }

    private static boolean delete(File file) {
        // Children are deleted first because File.delete fails on a non-empty folder, and
        // listFiles returns null for a plain file, which stops the recursion. The result is only
        // the top file's delete, so any child left behind makes it false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Unzips zipFile into dirPath. Returns 1 on success, 0 when the archive can't be read or
     * written out.
     */
    public static int unzip(String dirPath, File zipFile) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Each entry is written at its own relative name under dirPath, replacing any file
                // already there.
                File out = new File(dirPath, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Needed because an archive may list a file without any entry for its folder.
                out.getParentFile().mkdirs();
                InputStream is = zip.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                try {
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = is.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                } finally {
                    close(is);
                    close(os);
                }
            }
            // An IOException partway through returns 0 but leaves the files already written.
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The image at path, scaled down by powers of two to about width x height.
     */
    public static Bitmap getLocalBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only reads the image size into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Example: a 4000x3000 image asked at 1000x750 goes from sample size 1 to 2 to 4 and
        // stops, since 4000/8 = 500 < 1000, so it decodes at 1000x750. A zero or negative width or
        // height keeps the full size.
        while (width > 0 && height > 0
                && options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Rotation in degrees recorded in the image's EXIF data, 0 when there is none.
     */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Flipped or transposed orientations fall through to 0, the same as a missing tag.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static Bitmap rotateImageView(Bitmap bitmap, int degree) {
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The source is recycled once a new bitmap exists, so callers must use only the returned
        // one; if createBitmap hands back the same object, it is kept.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Writes the bitmap to file as JPEG of the given quality (0 to 100).
     */
    public static boolean saveBitmapToSDCard(Bitmap bitmap, File file, int quality) {
        if (bitmap == null || file == null) {
            return false;
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // Overwrites the file; the bitmap is not recycled and remains the caller's.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(os);
        }
    }

    /**
     * Ignores null, and prints a close failure instead of throwing it.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
