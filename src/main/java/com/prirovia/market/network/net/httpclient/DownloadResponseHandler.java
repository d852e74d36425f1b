/*
 * Streams a successful response body into a file at a fixed path, reports byte progress, and hands
 * subclasses the finished File instead of a body string. Unlike the base class, onResponse calls
 * the result callbacks directly on OkHttp's calling thread, with no posting to the main thread.
 * Network-level failures still go through the base onFailure.
 */
package com.prirovia.market.network.net.httpclient;

import com.prirovia.market.network.util.NetLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;

/**
 * A handler for file download
 */
public class DownloadResponseHandler extends CustomResponseHandler {
    private String fileAbsolutePath = null;

    /**
     * @param fileAbsolutePath is file absolute path
     */
    public DownloadResponseHandler(String fileAbsolutePath) {
        super();
        this.fileAbsolutePath = fileAbsolutePath;
    }

    @Override
    public void onResponse(final Call call, final okhttp3.Response response) {
        onFinish();
        parseResponse(response);
    }

    private void parseResponse(okhttp3.Response response) {
        try {
            // Non-200 responses skip the file entirely and report the body text through onFailure.
            if (response.code() == 200) {
                int fileSize = 0;
                int downloadSize = fileSize;
                File file = new File(fileAbsolutePath);
                // Any existing file is deleted and recreated, so the download starts from an empty
                // file rather than appending.
                if (file.isFile() && file.exists()) {
                    file.delete();
                }
                file.createNewFile();

                byte[] tmp = new byte[4096];
                InputStream is = null;
                OutputStream os = null;
                try {
                    // contentLength is -1 when the length is unknown, which makes downloadSize <=
                    // fileSize false from the first chunk, so no progress is reported.
                    fileSize = (int) response.body().contentLength();
                    NetLog.v("response=====> fileSize: " + fileSize + "  filePath: " + fileAbsolutePath);
                    is = response.body().byteStream();
                    os = new FileOutputStream(file);
                    int read = 0;
                    while ((read = is.read(tmp)) != -1) {
                        downloadSize += read;
                        os.write(tmp, 0, read);
                        // Progress is reported after each chunk that stays within the declared
                        // size; for example, a 10000-byte body read in full 4096-byte chunks
                        // yields 4096, 8192 and 10000 of 10000.
                        if (downloadSize <= fileSize) {
                            onProgressUpdate(downloadSize, fileSize);
                        }
                    }
                    os.flush();
                    onSuccess(response.code(), response.headers().toMultimap(), file, targetObj);
                } catch (IOException ex) {
                    // Read or write errors mid-stream report the status code and exception, and
                    // the partial file is left on disk.
                    NetLog.e("response=====> " + ex.toString());
                    onFailure(response.code(), response.headers().toMultimap(), null, ex, targetObj);
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (os != null) {
                            os.close();
                        }
                    } catch (IOException ex) {
                        NetLog.e("response=====> " + ex.toString());
                    }
                }
            } else {
                onFailure(response.code(), response.headers().toMultimap(), response.body().string(), null, targetObj);
            }
        } catch (Exception e) {
            // Errors outside the copy loop, such as file creation failing, close the response and
            // report the exception.
            NetLog.e("response=====> " + e.toString());
            response.close();
            onFailure(response.code(), response.headers().toMultimap(), null, e, targetObj);
        }
    }

    /**
     * @param downloadSize number of bytes downloaded so far
     * @param fileSize     total file size in bytes
     */
    public void onProgressUpdate(int downloadSize, int fileSize) {
    }

    /**
     * @param content is File
     */
    public void onSuccess(int statusCode, Map<String, java.util.List<String>> header, File content, Object target) {
    }

}
