/*
 * Turns uris into something usable. getPathFromUri resolves a file or content uri to a local path,
 * first from the media DATA column and, when that gives nothing, by copying the content into a new
 * file in the image cache folder through copyToCache. processResult hands urls that are not for
 * the web to whatever activity the system picks. Failures are printed and become null or false, so
 * callers get no exception.
 */
package com.prirovia.market.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UriUtils {

    /**
     * File path of a file or content uri. A content uri without a file path of its own is copied
     * into the image cache folder. Null when neither works.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri already carries its path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme, such as http, gives null.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Exceptions from the query, for example from a provider without a DATA column, are
            // caught and fall through to the copy below.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0 && !Util.isEmpty(cursor.getString(index))) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including the early return inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when the query threw, returned no row or gave an empty path.
        return copyToCache(context, uri);
    }

    private static String copyToCache(Context context, Uri uri) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            // Each copy is a new cache file named with the current time in milliseconds.
            File file = FileUtil.createFile(FileUtil.getCacheImagePath(), "IMG_uri_" + System.currentTimeMillis());
            // A provider that returns no stream, or a file that could not be created, ends the
            // copy with null.
            if (is == null || file == null) {
                return null;
            }
            os = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int read;
            // Copies in 4 KB chunks until read signals the end of the stream with -1.
            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a url of a non-web scheme (tel:, mailto:, market:, another app's scheme...) with the
     * system. True when it was handed on; false for web urls and when nothing can open it.
     */
    public static boolean processResult(Context context, String url) {
        if (context == null || Util.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Web, local-file and inline schemes are left to the caller, and so is a url with no
        // scheme, such as a relative path.
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "file".equalsIgnoreCase(scheme) || "about".equalsIgnoreCase(scheme)
                || "javascript".equalsIgnoreCase(scheme) || "data".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            // startActivity throws when no app handles the uri; that is caught and reported as
            // false.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
