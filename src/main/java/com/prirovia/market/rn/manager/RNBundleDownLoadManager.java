/*
 * Downloads a bundle zip over HttpUtil into a given directory and unpacks it there. After a good
 * unzip it writes an "unzip" marker file that RNBundleManager.getBundleFile later requires. It
 * clears the directory after any failure. Progress, success and failure are each reposted to the
 * UI thread before reaching the optional OnDownloadListener.
 */
package com.prirovia.market.rn.manager;

import android.content.Context;
import android.net.Uri;

import com.prirovia.market.network.net.httpclient.DownloadResponseHandler;
import com.prirovia.market.network.net.httpclient.httputil.HttpUtil;
import com.prirovia.market.network.task.UIOnMainThread;
import com.prirovia.market.utils.FileUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

public class RNBundleDownLoadManager {
    private Context context;

    public RNBundleDownLoadManager(Context context) {
        this.context = context;
    }

    public void downLoad(String url, String filePath, final OnDownloadListener downloadListener) {
        // filePath must end with a separator. For example, a directory "/b/abc/" and a url whose
        // path ends in patch.zip give "/b/abc/patch.zip".
        String savePath = filePath + Uri.parse(url).getLastPathSegment();

        DownloadResponseHandler responseHandler = new DownloadResponseHandler(savePath) {

            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> headers, File file, Object extra) {
                super.onSuccess(statusCode, headers, file, extra);

                // The zip is deleted whether or not unpacking worked. Only a FileUtil.unzip result
                // of 1 counts as success and leads to the marker file.
                boolean unZipState = false;
                if (file != null) {
                    int result = FileUtil.unzip(filePath, file);
                    file.delete();//删除zip
                    if (result == 1) {
                        unZipState = true;
                        //创建一个标识文件unzip,做解压完成标识
                        File fileOK = FileUtil.createFile(filePath, "unzip");
                        if (fileOK != null) {
                            FileUtil.writeFile(fileOK, "", false);
                        }
                    }
                }

                // A null listener is allowed, and each callback checks for it on the UI thread.
                if (unZipState) {
                    UIOnMainThread.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadListener != null) {
                                downloadListener.onSuccess();
                            }
                        }
                    });
                } else {
                    //删除压缩包目录
                    FileUtil.deleteDirectory(filePath);
                    UIOnMainThread.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadListener != null) {
                                downloadListener.onFailure();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int statusCode, Map<String, List<String>> headers, String responseBody, Throwable error, Object extra) {
                super.onFailure(statusCode, headers, responseBody, error, extra);

                //删除压缩包目录
                FileUtil.deleteDirectory(filePath);
                UIOnMainThread.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadListener != null) {
                            downloadListener.onFailure();
                        }
                    }
                });
            }

            @Override
            public void onProgressUpdate(final int read, final int totalLength) {
                super.onProgressUpdate(read, totalLength);
                UIOnMainThread.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadListener != null) {
                            downloadListener.onProgressUpdate(read, totalLength);
                        }
                    }
                });
            }
        };
        HttpUtil.getInstance().download(url, responseHandler);
    }

    /**
     * Callbacks from RNBundleDownLoadManager arrive on the UI thread.
     */
    public interface OnDownloadListener {

        public void onProgressUpdate(int read, int totalLength);

        public void onSuccess();

        public void onFailure();

    }
}
