/*
 * Base dialog that uses DialogPushUpInAnimStyle unless another theme is given. It calls init from
 * onCreate, where subclasses build their content through setContentViewId, which keeps the
 * inflated view in rootView. setDialogWidth sizes the window as a fraction of screen width or in
 * pixels.
 */
package com.prirovia.market.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.prirovia.market.R;
import com.prirovia.market.utils.SystemUtils;

/**
 * @desc dialog的基类
 */
public class BaseDialog extends Dialog {

	protected Context context;
	protected View rootView;

	public BaseDialog(Context context) {
		this(context, R.style.DialogPushUpInAnimStyle);
	}

	public BaseDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
	}

	public void showDialog() {
		super.show();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs when the dialog is first shown, so init runs then, not in the constructor.
		init();
	}

	protected void init() {
	}

	protected void setContentViewId(int layoutId){
	    // Inflating with a null parent drops the layout root's own layout parameters.
	    rootView = LayoutInflater.from(context).inflate(layoutId, null);
        super.setContentView(rootView);
    }

    protected void setDialogWidth(float widthSize){
        // Zero or negative leaves the width unchanged. Values up to 1 are a fraction: 0.8 on a
        // 1080-pixel screen gives 864, and 1 gives full width. Larger values are pixels, so 600
        // stays 600.
        if(widthSize <= 0){
            return;
        }
        float realWidth = widthSize;
        if(widthSize <= 1){
            realWidth = widthSize * SystemUtils.getScreenWidth(context);
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) realWidth;
        getWindow().setAttributes(params);
    }

}
