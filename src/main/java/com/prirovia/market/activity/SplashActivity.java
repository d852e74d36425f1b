/*
 * The startup screen. It asks the server for React Native bundle information (action 1001) and
 * handles the reply in refreshUI. Depending on the reply, it either switches mode, downloads a
 * newer bundle with a progress bar, or goes straight to initRN. MainActivity opens only after both
 * the React Native init and the permission step have set their flags, in whichever order they
 * finish. A failed check shows an empty layout, and tapping it retries.
 */
package com.prirovia.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.prirovia.market.R;
import com.prirovia.market.application.LoanApplication;
import com.prirovia.market.base.BaseActivity;
import com.prirovia.market.database.GlobalSimpleSP;
import com.prirovia.market.network.entity.MSG;
import com.prirovia.market.network.resetUsage.HomeRestUsage;
import com.prirovia.market.rn.entity.RNBundleConfig;
import com.prirovia.market.rn.entity.RNBundleResponse;
import com.prirovia.market.rn.manager.RNBundleDownLoadManager;
import com.prirovia.market.rn.manager.RNBundleManager;
import com.prirovia.market.rn.manager.RNLoadManager;
import com.prirovia.market.task.DeleteInvalidFileTask;
import com.prirovia.market.utils.ChannelUtil;
import com.prirovia.market.utils.FJson;
import com.prirovia.market.utils.FileUtil;
import com.prirovia.market.utils.L;
import com.prirovia.market.utils.MD5Util;
import com.prirovia.market.utils.PermissionUtils;
import com.prirovia.market.utils.ToastUtil;

import java.util.HashMap;

/**
 * @Type SplashActivity
 * @Desc 启动页，加载RN包，并跳转进RN页面
 */
public class SplashActivity extends BaseActivity {
    private LinearLayout emptyLayout;
    private ProgressBar progressBar;
    /**
     * Taken from the server response and passed to MainActivity; it stays null if the check failed
     * and the channel fallback started React Native.
     */
    private HashMap<String, Object> configMap;
    /**
     * Set only by the initRN callback; together with hasPermissionCompleted it gates
     * gotoMainActivity.
     */
    private boolean hasRNInitCompleted = false;
    private boolean hasPermissionCompleted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        //被带到前台启动时直接结束，避免重复进入启动页
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_splash_layout);
        emptyLayout = findViewById(R.id.emptyLayout);
        progressBar = findViewById(R.id.progressBar);
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_seekbar_horizontal_market));

        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In debug mode a tap skips the bundle check and starts React Native directly.
                if (LoanApplication.getInstance().getConfig().isDebugMode()) {
                    initRN();
                } else {
                    checkBundle();
                }
            }
        });

        RNBundleManager.getBundleFile(this);

        checkBundle();

        // checkPermission sets its flag and calls gotoMainActivity right away, so the React Native
        // init callback is what actually opens MainActivity.
        checkPermission();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    private void checkBundle() {
        new HomeRestUsage().checkBundle(this, 1001, getIdentification());
    }


    private void initRN() {
        RNLoadManager.getInstance().initRN(this, new RNLoadManager.RNLoadListener() {
            @Override
            public void loadRNCompleted() {
                RNLoadManager.getInstance().releaseRNLoad();
                if (!LoanApplication.getInstance().getConfig().isRnDebugMode()) {
                    LoanApplication.getInstance().popStackActivity(MainActivity.class);
                }
                hasRNInitCompleted = true;
                gotoMainActivity();
            }
        });
    }

    private void checkPermission() {
        hasPermissionCompleted = true;
        gotoMainActivity();
    }

    private void gotoMainActivity() {
        // Example: if the permission step finishes first and React Native finishes later, only the
        // second call finds both flags true and starts MainActivity.
        if (hasRNInitCompleted && hasPermissionCompleted) {
            // Passes this screen's extras on, so a pushMessage extra from PushTranslateActivity
            // reaches MainActivity.
            MainActivity.startActivity(this, getIntent().getExtras(), configMap);
        }
    }

    @Override
    public void refreshUI(int action, MSG msg) {
        super.refreshUI(action, msg);
        switch (action) {
            case 1001:
                if (msg.isSuccess() && msg.getData() != null) {
                    emptyLayout.setVisibility(View.GONE);
                    RNBundleResponse rnBundleResponse = (RNBundleResponse) msg.getData();
                    if (rnBundleResponse != null) {
                        configMap = rnBundleResponse.getConfig();
                        // Switch mode needs both the server and the local config to allow it. It
                        // stores the flag and skips any bundle download.
                        if (rnBundleResponse.isSwitch() && LoanApplication.getInstance().getConfig().isSwitch()) {
                            LoanApplication.getInstance().setSwitch(true);
                            GlobalSimpleSP.storeRNNeedSwitch(this, true);
                        } else {
                            GlobalSimpleSP.storeRNNeedSwitch(this, false);
                            if (rnBundleResponse.getLatest() != null) {
                                // Returns so that initRN below is not called; downloadRN's
                                // callbacks or its no-progress branch start React Native instead.
                                downloadRN(rnBundleResponse.getLatest());
                                return;
                            } else if (rnBundleResponse.getCurrent() != null
                                    && rnBundleResponse.getCurrent().getPatchIndex() == RNBundleManager.getBundleVersion()
                                    && rnBundleResponse.getCurrent().getPatchState() == 0) {
                                // Clears the stored bundle info when the server's current patch
                                // index equals the local bundle version and its patch state is 0.
                                GlobalSimpleSP.storeRNBundleInfo(this, "");
                            }
                        }
                    }
                    initRN();
                } else {
                    // For one specific channel, a switch flag stored by an earlier successful
                    // check lets the app start in switch mode without the network.
                    if ("prirovia_vivo".equals(ChannelUtil.getChannel(this)) && GlobalSimpleSP.getRNNeedSwitch(this)) {
                        LoanApplication.getInstance().setSwitch(true);
                        initRN();
                    } else {
                        // The first failure shows the retry layout; later failures, while the
                        // layout is already visible, show a toast instead.
                        if (emptyLayout.getVisibility() == View.VISIBLE) {
                            ToastUtil.showCenter(this, "加载失败，请检查网络后重试");
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
        }
    }

    private void downloadRN(final RNBundleConfig config) {
        // downLoad returns whether a progress bar should be shown. When it returns false, React
        // Native starts at once below.
        boolean needProgress = RNBundleManager.downLoad(this, config, new RNBundleDownLoadManager.OnDownloadListener() {

            @Override
            public void onSuccess() {
                // Passes the bundle directory and the MD5 of the patch storage path to
                // DeleteInvalidFileTask. It then stores the config JSON so later checks know which
                // bundle is installed.
                new DeleteInvalidFileTask(FileUtil.getBundlePath(), MD5Util.md5(config.getPatchStoragePath())).execute();
                final String configString = FJson.toJSONString(config);
                L.v("SplashActivity=====> bundle下载解压完成 onSuccess: " + configString);
                GlobalSimpleSP.storeRNBundleInfo(SplashActivity.this, configString);

                initRN();
            }

            @Override
            public void onFailure() {
                L.v("SplashActivity=====> bundle下载解压失败 onFailure: " + config.getLocalFilePath());
                // A failed forced update blocks on the retry layout, and a tap reruns the bundle
                // check.
                if (config.getPatchIslaunchshow() == 1) {
                    //强制更新
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    //非强制更新
                    initRN();
                }
            }

            @Override
            public void onProgressUpdate(int progress, int maxProgress) {
                if (progressBar != null) {
                    // Multiplying by 100L does the math in long, so large byte counts cannot
                    // overflow int. For example, 30,000,000 of 60,000,000 gives 3,000,000,000 /
                    // 60,000,000 = 50. maxProgress must not be zero.
                    int progressPercent = (int) (progress * 100L / maxProgress);
                    progressBar.setProgress(progressPercent);
                }
            }
        });
        if (needProgress) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            initRN();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.requestPermissionsResult(requestCode, permissions, grantResults);
    }
}
