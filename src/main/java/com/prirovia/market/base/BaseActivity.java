/*
 * Common base for the app's activities. onCreate adds the activity to LoanApplication's list and
 * registers it with TaskManager as a UI controller, styles the window, then sets the subclass
 * layout and calls init when getLayoutResID returns something other than -1. onDestroy undoes both
 * registrations and recycles bitmaps under the decor view. Each lifecycle callback logs the
 * class's simple name.
 */
package com.prirovia.market.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.prirovia.market.application.LoanApplication;
import com.prirovia.market.network.entity.MSG;
import com.prirovia.market.network.task.IUIController;
import com.prirovia.market.network.task.TaskManager;
import com.prirovia.market.utils.ImageUtils;
import com.prirovia.market.utils.L;
import com.prirovia.market.utils.SystemUtils;

public class BaseActivity extends AppCompatActivity implements IUIController {

	protected String simpleName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so every lifecycle log line can use it.
		simpleName = getClass().getSimpleName();
		L.e("onCreate========================> " + simpleName);
		// 添加activity到列表中
		LoanApplication.getInstance().addActivity(this);
		// 透明状态栏
		SystemUtils.transparentStatusBar(this);

		// A subclass that returns false here keeps whatever orientation it would otherwise have.
		if (isScreenOrientationPortrait()) {
			// 竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// 隐藏actionBar
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		// 注册网络请求管理器
		TaskManager.getInstance().registerUIController(this);
		// 设置layout
		int layoutResID = getLayoutResID();
		// init runs only after setContentView, so findViewById inside init finds the layout's
		// views; a subclass that keeps -1 gets neither call from here.
		if(layoutResID != -1) {
			setContentView(layoutResID);
			init();
		}

	}

	@Override
	public String getIdentification() {
		// The class name plus this object's toString, used to tell registered instances apart.
		return getClass().toString() + this;
	}

	public void finishNoAnim(){
		finish();
		// Zero enter and exit animations, set right after finish, remove the closing transition.
		overridePendingTransition(0, 0);
	}

	/**
	 * @desc 默认竖屏
	 */
	protected boolean isScreenOrientationPortrait() {
		return true;
	}

	/**
	 * @desc 获取layout文件ID
	 */
	protected int getLayoutResID() {
		return -1;
	}

	/**
	 * @desc 初始化操作
	 */
	public void init() {
	}

	@Override
	protected void onStart() {
		super.onStart();
		L.e("onStart========================> " + simpleName);
	}

    @Override
    protected void onResume() {
        super.onResume();
        L.e("onResume========================> " + simpleName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        L.e("onPause========================> " + simpleName);
    }

    @Override
    protected void onStop() {
        super.onStop();
        L.e("onStop========================> " + simpleName);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		L.e("onDestroy========================> " + simpleName);
		// 取消网络请求接收
		TaskManager.getInstance().unRegisterUIController(this);
		// 回收图片内存
		ImageUtils.recycleBitmap((ViewGroup) getWindow().getDecorView());
		// 移除activity
		LoanApplication.getInstance().removeActivity(this);
	}

	/**
	 * No-op by default; subclasses override it to react.
	 */
	@Override
	public void refreshUI(int flag, MSG msg) {
	}

}
