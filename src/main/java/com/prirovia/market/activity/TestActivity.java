/*
 * A debug screen listing five fixed test entries. A tap is handled by the entry's position: it
 * shows an update dialog with sample data, opens the camera screen for a result, or calls the
 * matching test method.
 */
package com.prirovia.market.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prirovia.market.R;
import com.prirovia.market.base.BaseActivity;
import com.prirovia.market.entities.AppUpdateInfo;
import com.prirovia.market.utils.AppUpdateUtil;
import com.prirovia.market.utils.SystemUtils;
import com.prirovia.market.views.TitleBarLayout;

public class TestActivity extends BaseActivity {
    private TitleBarLayout titleBarLayout;
    private ListView listView;

    /**
     * Any Activity can open this screen; no extras are passed.
     */
    public static void startActivity(Activity context) {
        Intent intent = new Intent(context, TestActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_test_layout;
    }

    @Override
    public void init() {
        super.init();
        titleBarLayout = findViewById(R.id.titleBarLayout);
        listView = findViewById(R.id.listView);

        titleBarLayout.setDefault(this);
        titleBarLayout.setTitle("测试");
        initListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on each resume rather than once in init, so it is applied again whenever this screen
        // comes back to the front.
        SystemUtils.changeStatusBarTextColor(this, true);
    }

    private void initListView() {
        // The order of these labels must match the positions in the click switch below; adding an
        // entry means adding a matching case.
        String[] arr = {"版本弹窗测试", "相机测试", "创蓝手机号认证", "微信支付测试", "Ali支付测试"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1,
                android.R.id.text1,
                arr);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        testAppUpdateUtil();
                        break;
                    case 1:
                        // Request code 1 identifies this camera launch in the result callback.
                        CameraActivity.startActivityForResult(TestActivity.this, 1);
                        break;
                    case 2:
                        testOneKeyLogin();
                        break;
                    case 3:
                        testWXPay();
                        break;
                    case 4:
                        testAliPay();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void testAppUpdateUtil() {
        // The info object is filled with fixed sample title, content, level, version and download
        // URL, then shown as the update dialog.
        AppUpdateUtil appUpdateUtil = new AppUpdateUtil();
        AppUpdateInfo appUpdateInfo = new AppUpdateInfo();
        appUpdateInfo.setTitle("发现新版本");
        appUpdateInfo.setContent("版本更新的内容版本更新的内容版本更新的内容版本更新的内容版本更新的内容");
        appUpdateInfo.setLevel(2);
        appUpdateInfo.setAppVersion("v1.0.0");
        appUpdateInfo.setUrl("https://download.example/apk/update.apk");
        appUpdateUtil.showDialog(this, appUpdateInfo);
    }

    private void testOneKeyLogin() {
    }

    private void testAliPay() {
    }

    private void testWXPay() {
    }
}
