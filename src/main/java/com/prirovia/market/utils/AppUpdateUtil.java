/*
 * Shows an app update dialog, downloads the package file in the background with live progress, and
 * passes the file to Util.installAPK when the download completes. showDialog stores the activity,
 * level and URL and builds the dialog. Its button then starts download, which creates the target
 * file and runs DownloadTask, or cancels a download that is already running. The dialog, the task
 * and the callbacks share these fields. dismissDialog clears isDownload and the dialog, so a later
 * showDialog builds a fresh one. With level 1, cancelling or closing the dialog calls
 * exitAllActivity.
 */
package com.prirovia.market.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirovia.market.R;
import com.prirovia.market.application.LoanApplication;
import com.prirovia.market.entities.AppUpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

public class AppUpdateUtil {

    /**
     * Returns without effect on null arguments, on an empty URL, or while a download is running.
     * Otherwise the new level and URL replace the earlier ones.
     */
    public void showDialog(Activity activity, AppUpdateInfo info) {
        if (activity == null || info == null ||
                Util.isEmpty(info.getUrl()) || isDownload) {
            return;
        }

        this.activity = activity;
        this.updateLevel = info.getLevel();
        this.appUrl = info.getUrl();
        initDialog(info.getTitle(), info.getContent(), info.getAppVersion());
    }

    private Dialog dialog;
    private ImageView closeImg;
    private TextView titleTxtView, contentTxtView, versionTxtView, speedTxtView, btnTxtView;
    private ProgressBar progressBar;
    private boolean isDownload;
    private int updateLevel;//	升级级别，0，不强制升级, 1，强制升级
    private Activity activity;
    private DownloadTask downloadTask;
    private String filePath;
    private String appUrl;

    private void initDialog(String title, String content, String appVersion) {
        // An existing dialog is reused as it is, so its title, content and version texts are not
        // refreshed. Only after dismissDialog does a new call rebuild them.
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.DialogPushUpInAnimStyle);
            // Neither back nor outside taps close it, so the only exits are the button and the
            // close image.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_app_update_market_layout);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            // Width is 62% of the screen width, truncated, so a 1080-pixel screen gives 669.
            params.width = (int) (SystemUtils.getScreenWidth(activity) * 0.62d);
            window.setAttributes(params);

            titleTxtView = window.findViewById(R.id.titleTxtView);
            contentTxtView = window.findViewById(R.id.contentTxtView);
            versionTxtView = window.findViewById(R.id.versionTxtView);
            speedTxtView = window.findViewById(R.id.speedTxtView);
            progressBar = window.findViewById(R.id.progressBar);
            btnTxtView = window.findViewById(R.id.btnTxtView);
            closeImg = window.findViewById(R.id.closeImg);

            titleTxtView.setText(title);
            contentTxtView.setText(content);
            versionTxtView.setText("v" + appVersion);
            speedTxtView.setText("正在下载...");
            progressBar.setMax(100);
            progressBar.setProgress(0);
            btnTxtView.setText("立即升级");
            speedTxtView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);

            btnTxtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same button starts and cancels. Once isDownload is set, a second tap
                    // cancels the task, closes the dialog and calls FileUtil.deleteFile on the
                    // file path.
                    if (isDownload) {
                        cancelDownload();
                    } else {
                        // A forced update (level 1) labels the cancel action as exit, matching
                        // cancelDownload closing all activities for that level.
                        btnTxtView.setText(updateLevel == 1 ? "退出" : "取消");
                        btnTxtView.setBackground(activity.getResources().getDrawable(R.drawable.bg_app_update_dialog_cancel));
                        btnTxtView.setTextColor(activity.getResources().getColor(R.color.themeColor));
                        speedTxtView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        closeImg.setVisibility(View.INVISIBLE);
                        download();
                    }
                }
            });

            closeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    if (updateLevel == 1) {
                        LoanApplication.getInstance().exitAllActivity();
                    }
                }
            });
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void download() {
        // Set before the file is created so that showDialog rejects new requests. On the failure
        // path below, dismissDialog resets it.
        isDownload = true;
        String appPath = FileUtil.getApkPath();
        String appName = Util.getAppName(activity) + ".apk";
        File appFile = FileUtil.createFile(appPath, appName);
        if (appFile == null) {
            dismissDialog();
            ToastUtil.showCenter(activity, "下载失败，请检查网络连接！");
            return;
        }
        filePath = appFile.getAbsolutePath();
        try {
            downloadTask = new DownloadTask();
            downloadTask.execute(appUrl, appFile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelDownload() {
        if (downloadTask != null) {
            // Passing true interrupts the background thread. A cancelled AsyncTask calls
            // onCancelled instead of onPostExecute, so no install happens.
            downloadTask.cancel(true);
            downloadTask = null;
        }
        dismissDialog();
        FileUtil.deleteFile(filePath);
        if (updateLevel == 1) {
            LoanApplication.getInstance().exitAllActivity();
        }
    }

    private void dismissDialog() {
        isDownload = false;
        if (dialog != null) {
            dialog.dismiss();
        }
        // Dropping the reference makes initDialog build a new dialog next time, while progressBar
        // and the text views still point at the old views.
        dialog = null;
    }

    /**
     * app安装
     */
    public void installProcess(Activity context, String filePath) {
        Util.installAPK(context, filePath);
    }

    /**
     * 下载并安装apk
     */
    class DownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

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
                int fileLength = connection.getContentLength();
                // Without a positive Content-Length the task stops before writing. No progress is
                // published, so onPostExecute sees progress 0 and shows the failure toast.
                if (fileLength <= 0) {
                    L.v("无法获取文件大小");
                    return null;
                }
                input = connection.getInputStream();
                output = new FileOutputStream(params[1]);
                byte data[] = new byte[4096];
                int total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    output.write(data, 0, count);
                    // Progress is published as the announced length and the bytes so far, only up
                    // to that length; bytes beyond it are still written.
                    if (total <= fileLength) {
                        publishProgress(fileLength, total);
                    }
                }
                output.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The path is returned even after an exception. onPostExecute ignores this result and
            // judges success by the progress bar.
            return params[1];
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // With max 10,485,760 and value 5,242,880, the text shows "5.00M/10.00M" and the
            // progress is set to 50. The bar reaches 100 only when value equals max.
            double max = progress[0];
            double value = progress[1];
            if (speedTxtView != null) {
                speedTxtView.setText(new DecimalFormat("0.00").format(value / 1024 / 1024) + "M/" + new DecimalFormat("0.00").format(max / 1024 / 1024) + "M");
            }
            if (progressBar != null) {
                progressBar.setProgress((int) ((value / max) * 100));
            }
        }

        @Override
        protected void onPostExecute(String result) {
            L.v("onPostExecute===>" + filePath);
            downloadTask = null;
            // Dismissing here nulls only the dialog, so progressBar still holds the last progress
            // for the check below.
            dismissDialog();
            // Success means the bar reached its max of 100, which needs the running byte count to
            // equal the announced length after some read.
            if (progressBar != null && progressBar.getMax() == progressBar.getProgress()) {
                installProcess(activity, filePath);
            } else {
                ToastUtil.showCenter(activity, "下载失败，请检查网络连接！");
            }
        }
    }


}
