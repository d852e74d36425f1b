/*
 * A reusable title bar that inflates common_top_layout into itself and keeps references to its
 * title, left and right text buttons, divider line and status-bar spacer. Setters return this, so
 * calls chain, for example setDefault(activity).setTitle(text).setRight(text, listener).
 * setDefault wires the left button to finish the activity and then sizes the spacer. showStatueBar
 * gives the spacer a height only when SystemUtils reports that a transparent status bar is
 * possible. The getters expose the inner views for changes the setters do not cover.
 */
package com.prirovia.market.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirovia.market.R;
import com.prirovia.market.utils.SystemUtils;

/**
 * 标题栏
 *
 */
public class TitleBarLayout extends LinearLayout {

    private LinearLayout topLayout;

    private TextView title;

    private TextView leftBtn;

    private TextView rightBtn;

    private View line;

    private View statueBar;

    public TitleBarLayout(Context context) {
        // The shorter constructors delegate down to the three-argument one, so init runs exactly
        // once on every construction path.
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void init(Context context) {
        // Inflating with this as the root attaches the layout's views as children of this bar,
        // which is why the findViewById lookups below must come after this call.
        LayoutInflater.from(context).inflate(R.layout.common_top_layout, this);
        topLayout = this.findViewById(R.id.common_top_layout);
        statueBar = findViewById(R.id.common_top_statue_bar);
        title = findViewById(R.id.common_top_title);
        leftBtn = findViewById(R.id.common_top_left);
        rightBtn = findViewById(R.id.common_top_right);
        line = findViewById(R.id.common_top_line);
    }

    /**
     * 显示状态栏占位
     */
    public TitleBarLayout showStatueBar() {
        if (SystemUtils.canTransparentStatusBar()) {
            // -1 is MATCH_PARENT for the width, and the height is set to the device's status bar
            // height. Without transparent status bar support, the spacer keeps its height from the
            // layout.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, SystemUtils.getStatusBarHeight(getContext()));
            statueBar.setLayoutParams(params);
        }

        return this;
    }

    /**
     * 左侧按钮关闭页面，并显示状态栏占位
     */
    public TitleBarLayout setDefault(final Activity activity) {
        // With a null activity the left button gets no listener, but the spacer is still sized
        // below.
        if (activity != null) {
            leftBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.finish();
                }
            });
        }

        showStatueBar();

        return this;
    }

    /**
     * 设置标题
     *
     * @param titleRes
     */
    public TitleBarLayout setTitle(String titleRes) {

        title.setText(titleRes);

        return this;
    }

    /**
     * 设置右侧按钮
     *
     * @param res
     * @param l
     */
    public TitleBarLayout setRight(String res, OnClickListener l) {
        rightBtn.setText(res);

        // The text is always replaced. A null listener keeps whatever listener the button already
        // had.
        if (l != null) {
            rightBtn.setOnClickListener(l);
        }

        return this;
    }

    /**
     * 获取topLayout控件
     */
    public LinearLayout getTopLayout() {
        return topLayout;
    }

    /**
     * 获取標題控件
     */
    public TextView getTitle() {
        return title;
    }

    /**
     * 获取左侧按钮
     */
    public TextView getLeftBtn() {
        return leftBtn;
    }

    /**
     * 获取右侧按钮
     */
    public TextView getRightBtn() {
        return rightBtn;
    }
}
