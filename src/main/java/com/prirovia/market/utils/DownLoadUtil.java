/*
 * Downloads an APK through the system DownloadManager for one Activity and installs it when that
 * download succeeds. downloadApk checks that the downloads provider is enabled and that storage
 * permission is granted. It then enqueues the request, stores its id and registers the receiver
 * for completion broadcasts. checkStatus acts only on the stored id: on success it builds filePath
 * and calls installProcess. On Android 8 and later, installProcess first needs permission to
 * install from unknown sources. The receiver is unregistered on success or failure, or when the
 * caller invokes unRegisterReceiver.
 */
package com.prirovia.market.utils;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

public class DownLoadUtil {
    /**
     * Stays 0 until enqueue runs; completion broadcasts carrying any other id are ignored.
     */
    private long downloadId = 0L;
    private DownloadManager downloadManager;
    /**
     * Set only after a successful download, just before installProcess reads it.
     */
    private String filePath;
    private Activity mContext;

    public DownLoadUtil(Activity activity) {
        this.mContext = activity;
        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void downloadAPK(String url, String title) {
        downloadApk(url, title, "文件下载中，请稍后...");
    }

    private void downloadApk(String url, String title, String description) {
        try {
            // Returns without a toast; the enable check may have opened a settings screen.
            if (!(checkDownloadManagerEnable(mContext))) return;
            if (!(checkSDCardPermission(mContext))) return;
            Uri uri = Uri.parse(url);
            DownloadManager.Request requestObj = new DownloadManager.Request(uri);
            requestObj.setAllowedOverRoaming(false);
            requestObj.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            requestObj.setVisibleInDownloadsUi(true);
            requestObj.setMimeType("application/vnd.android.package-archive");
            requestObj.allowScanningByMediaScanner();
            requestObj.setVisibleInDownloadsUi(true);
            requestObj.setTitle(title);
            requestObj.setDescription(description);
            requestObj.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
            downloadId = downloadManager.enqueue(requestObj);
            // Registered after enqueue so the completion broadcast for this id reaches
            // checkStatus.
            mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            ToastUtil.showCenter(mContext, "正在下载");
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in this sequence, including an unparsable URL, ends in this toast.
            ToastUtil.showCenter(mContext, "下载失败，可前往应用市场搜索下载！");
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // checkStatus runs on every broadcast, before the action check below.
            checkStatus(context, intent);
            try {
                String action = intent.getAction();
                if (action != null && action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
                    Intent viewDownloadIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                    viewDownloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(viewDownloadIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void checkStatus(Context context, Intent intent) {
        try {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id != downloadId) {
                return;
            }
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
            Cursor c = downloadManager.query(query);
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // The default case shares the failure branch, so any unlisted status counts as a
                // failure. Paused, pending and running leave the receiver registered for a later
                // broadcast.
                switch (status) {
                    case DownloadManager.STATUS_FAILED:
                    default:
                        ToastUtil.showCenter(mContext, "下载失败");
                        unRegisterReceiver();

                        break;
                    case DownloadManager.STATUS_PAUSED:
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_RUNNING:
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        ToastUtil.showCenter(mContext, "下载完成");
                        String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        if (!Util.isEmpty(localUri)) {
                            Uri uri = Uri.parse(localUri);
                            // The directory comes from FileUtil.getDownloadPath; only the file
                            // name is taken from the local URI.
                            filePath = FileUtil.getDownloadPath() + uri.getLastPathSegment();
                            // Silent mode sends the user straight to the unknown-sources settings
                            // screen, with no explanatory dialog.
                            installProcess(true);
                        }
                        unRegisterReceiver();
                        break;

                }
            }
            c.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unRegisterReceiver() {
        mContext.unregisterReceiver(receiver);
    }

    private boolean checkDownloadManagerEnable(final Context context) {
        try {
            String downloadPackageName = "com.android.providers.downloads";
            // A missing package throws here; the outer catch then returns false.
            int state = context.getPackageManager().getApplicationEnabledSetting(downloadPackageName);
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + downloadPackageName));
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    // If the app-details screen can't be opened, the general application list is
                    // shown instead.
                    context.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean checkSDCardPermission(Context context) {
        // Reads the current grant state only; it never prompts the user.
        int result = context.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName());
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void installProcess(boolean silent) {
        // From API 26, installing an APK needs the per-app permission to install from unknown
        // sources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = mContext.getPackageManager().canRequestPackageInstalls();
            if (canInstall) {
                Util.installAPK(mContext, filePath);
            } else {
                //请求安装未知应用来源的权限
                if (!silent) {

                    D.show(mContext, null, "应用安装需要授权，请允许授权！", "取消", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                // The host Activity receives request code 5020 in
                                // onActivityResult; nothing in this class retries the install
                                // after the grant.
                                mContext.startActivityForResult(intent, 5020);
                            }
                            dialog.dismiss();
                        }
                    });
                } else {
                    Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    mContext.startActivityForResult(intent, 5020);
                }
            }
        } else {
            // Before API 26 no per-app grant is checked.
            Util.installAPK(mContext, filePath);
        }
    }
}
