/*
 * Shows one log file: the path arrives in the "filePath" extra set by startActivity, and init
 * reads the whole file, passes the text through FJson.formatJson and puts the result in the text
 * view. Three share buttons send their clicks to this activity's onClick.
 */
package com.prirovia.market.activity.logActivity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prirovia.market.R;
import com.prirovia.market.base.BaseActivity;
import com.prirovia.market.utils.FJson;
import com.prirovia.market.utils.FileUtil;
import com.prirovia.market.utils.SystemUtils;
import com.prirovia.market.views.TitleBarLayout;

import java.io.File;

/**
 * desc : 日志详情
 */
public class LogCatDetailActivity extends BaseActivity implements View.OnClickListener {

    private TitleBarLayout titleBarLayout;
    private TextView textView;
    /**
     * Raw file text before formatting; stays null if reading fails.
     */
    private String logDetail;

    public static void startActivity(Context context, String filePath) {
        Intent intent = new Intent(context,LogCatDetailActivity.class);
        // The key must match the getStringExtra call in init.
        intent.putExtra("filePath", filePath);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_logcat_detail_layout;
    }

    @Override
    public void init() {

        titleBarLayout = findViewById(R.id.titleBarLayout);
        titleBarLayout.setDefault(this);
        textView = findViewById(R.id.textView);
        findViewById(R.id.shareWechatBtn).setOnClickListener(this);
        findViewById(R.id.shareQQBtn).setOnClickListener(this);
        findViewById(R.id.shareCopyBtn).setOnClickListener(this);

        // If the extra is absent this is null, and new File(null) throws a NullPointerException
        // that the catch below handles.
        String filePath = getIntent().getStringExtra("filePath");
        try {
            logDetail = FileUtil.readFile(new File(filePath));
            String formatted = FJson.formatJson(logDetail);
            textView.setText(formatted);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        SystemUtils.changeStatusBarTextColor(this, true);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }
}
