/*
 * Shows a modal progress dialog while an AsyncTask streams an APK over URLConnection into a file
 * in FileUtil's download directory. When the bar reaches 100% it starts the install. url and
 * isDownload record the active download. Calling startDownload again with the same URL only
 * re-shows the dialog; a different URL cancels the old task, deletes its file, resets the bar and
 * starts over. onPostExecute clears that state. The close icon only hides the dialog, so the
 * download keeps running.
 */
package com.prirovia.market.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirovia.market.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadDialog {

    private Activity activity;
    private Dialog dialog;
    private String url;
    private boolean isDownload;
    private String filePath;
    private DownloadTask downloadTask;

    private TextView titleTextView;
    private TextView tipTextView;
    private ProgressBar progressBar;
    private TextView speedTxtView;
    private ImageView closeImg;

    public DownloadDialog(Activity activity){
        this.activity = activity;
        initDialog();
    }

    public void startDownload(String url){
        if(TextUtils.isEmpty(url)) return;

        // Same URL while a download is running: just bring the dialog back.
        if(url.equals(this.url) && isDownload){
            showDialog();
        }else{
            // The old task is cancelled and its file deleted before url and filePath are replaced.
            cancelDownload();
            resetDialog();
            showDialog();

            this.url = url;
            download(url);
        }
    }

    private void initDialog(){
        dialog = new Dialog(activity, R.style.DialogPushUpInAnimStyle);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);// 点击Dialog外部区域不关闭Dialog
        dialog.setContentView(R.layout.dialog_download_layout);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wl = window.getAttributes();
        // The dialog is 62% of the screen width.
        wl.width = (int)(SystemUtils.getScreenWidth(activity) * 0.62);
        window.setAttributes(wl);

        titleTextView = window.findViewById(R.id.titleTextView);
        speedTxtView = window.findViewById(R.id.speedTxtView);
        progressBar = window.findViewById(R.id.progressBar);
        tipTextView = window.findViewById(R.id.tipTextView);
        closeImg = window.findViewById(R.id.closeImg);

        speedTxtView.setText("正在下载...");
        progressBar.setMax(100);
        progressBar.setProgress(0);

        speedTxtView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        closeImg.setVisibility(View.VISIBLE);

        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the dialog; the task continues and still triggers the install when it
                // completes.
                dismissDialog();
            }
        });
    }

    private void download(String url){
        // startDownload has already cleared isDownload through cancelDownload, so this guard only
        // stops a second start before the first finishes.
        if(isDownload) return;
        isDownload = true;
        Uri uri = Uri.parse(Uri.decode(url));
        String fileName = uri.getLastPathSegment();
        if(TextUtils.isEmpty(fileName)){
            fileName = "name";
        }
        if(!fileName.endsWith(".apk")){
            fileName = fileName + ".apk";
        }
        // Slashes are replaced so the name stays a single file inside the download directory.
        if(fileName.contains("/")){
            fileName = fileName.replaceAll("/", "-");
        }

        File apkFile = FileUtil.createFile(FileUtil.getDownloadPath(), fileName);
        // If the file cannot be created, no task starts.
        if(apkFile == null) return;
        this.filePath = apkFile.getAbsolutePath();

        try {
            downloadTask = new DownloadTask();
            downloadTask.execute(url, apkFile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetDialog(){
        if(this.dialog != null){
            speedTxtView.setText("正在下载...");
            progressBar.setMax(100);
            progressBar.setProgress(0);
        }
    }

    private void showDialog(){
        if(this.dialog != null && !this.dialog.isShowing()){
            this.dialog.show();

        }
    }

    private void dismissDialog(){
        if(this.dialog != null){
            this.dialog.dismiss();
        }
    }

    private void cancelDownload(){
        this.isDownload = false;
        if(this.downloadTask != null){
            this.downloadTask.cancel(true);
            this.downloadTask = null;
        }
        // Removes the partial file of the download being replaced.
        FileUtil.deleteFile(this.filePath);
    }

    private void installProcess(boolean silent) {
        Util.installAPK(activity, filePath);
    }

    /**
     * Request code 5021 retries the install; installProcess ignores its flag.
     */
    public void onActivityResult(Activity ctx, int requestCode, int resultCode, Intent data){
        if(requestCode == 5021){
            installProcess(false);
        }
    }

    class DownloadTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            L.v("doInBackground===> url：" + params[0] + "   filePath：" + params[1]);
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                // 获取文件大小
                int fileLength = connection.getContentLength();
                // An unknown length (-1) ends the task with no progress, so onPostExecute reports
                // failure.
                if(fileLength <= 0){
                    L.v("无法获取文件大小");
                    return null;
                }
                // 输入流
                input = connection.getInputStream();
                // 输出流
                output = new FileOutputStream(params[1]);
                byte data[] = new byte[4096];
                int count;
                int total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // 写入文件
                    output.write(data, 0, count);
                    // Progress is published only while total stays within the reported length, so
                    // the bar never passes 100.
                    if(total <= fileLength){
                        publishProgress(fileLength, total);
                    }
                }
                output.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }

            }
            // The path is returned even after an exception; success is judged from the progress
            // bar instead.
            return params[1];
        }

        @Override
        protected void onProgressUpdate(Integer... total) {
            // Example: 2048 of 4096 bytes gives 50. Truncation means 100 is reached only when
            // total equals the full length.
            int progress = (int) ((double) total[1]/total[0] * 100);
            if(speedTxtView != null){
                speedTxtView.setText(progress + "%");
            }

            if(progressBar != null){
                progressBar.setProgress(progress);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            L.v("onPostExecute===>" + filePath);
            downloadTask = null;
            isDownload = false;
            url = null;

            dismissDialog();
            // A full bar is the only success signal; anything short of max, including an exception
            // mid-stream, shows the network-failure toast.
            if(progressBar == null || progressBar.getMax() != progressBar.getProgress()){
                ToastUtil.showCenter(activity, "下载失败，请检查网络连接！");
                return;
            }

            installProcess(true);
        }
    }
}
