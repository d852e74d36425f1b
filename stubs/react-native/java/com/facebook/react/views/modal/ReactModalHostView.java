/*
 * Stand-in for React Native's ReactModalHostView: takes no room in its parent; its JS children go
 * into a host view that {@link #showOrUpdate} shows in a Dialog over the current activity.
 */
package com.facebook.react.views.modal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactContext;

/**
 * The host is a plain FrameLayout here, while React Native uses a root view that reports the
 * dialog's size to its UI manager so the JS children get laid out.
 */
public class ReactModalHostView extends ViewGroup {

    public interface OnRequestCloseListener {
        void onRequestClose(DialogInterface dialog);
    }

    private final FrameLayout mHostView;
    private Dialog mDialog;
    private boolean mTransparent;
    private boolean mPropertyRequiresNewDialog;
    private DialogInterface.OnShowListener mOnShowListener;
    private OnRequestCloseListener mOnRequestCloseListener;

    public ReactModalHostView(Context context) {
        super(context);
        mHostView = new FrameLayout(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    public void addView(View child, int index) {
        mHostView.addView(child, index);
    }

    @Override
    public int getChildCount() {
        return mHostView.getChildCount();
    }

    @Override
    public View getChildAt(int index) {
        return mHostView.getChildAt(index);
    }

    @Override
    public void removeView(View child) {
        mHostView.removeView(child);
    }

    @Override
    public void removeViewAt(int index) {
        mHostView.removeViewAt(index);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dismiss();
    }

    public Dialog getDialog() {
        return mDialog;
    }

    protected void setTransparent(boolean transparent) {
        mTransparent = transparent;
        mPropertyRequiresNewDialog = true;
    }

    protected void setOnShowListener(DialogInterface.OnShowListener listener) {
        mOnShowListener = listener;
    }

    protected void setOnRequestCloseListener(OnRequestCloseListener listener) {
        mOnRequestCloseListener = listener;
    }

    protected void onDropInstance() {
        dismiss();
    }

    private void dismiss() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
            ViewGroup parent = (ViewGroup) mHostView.getParent();
            if (parent != null) {
                parent.removeView(mHostView);
            }
        }
    }

    /**
     * Shows the dialog, or a new one when a prop that shapes it changed.
     */
    protected void showOrUpdate() {
        if (mDialog != null) {
            if (!mPropertyRequiresNewDialog) {
                return;
            }
            dismiss();
        }
        mPropertyRequiresNewDialog = false;
        Activity activity = ((ReactContext) getContext()).getCurrentActivity();
        mDialog = new Dialog(activity != null ? activity : getContext(), mTransparent
                ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
                : android.R.style.Theme_NoTitleBar_Fullscreen);
        mDialog.setContentView(mHostView);
        mDialog.setOnShowListener(mOnShowListener);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the back key is handled here, on both down and up; React Native's dialog
                // acts on key-up only, also treats Escape as a close request and hands other
                // key-ups to the current activity.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP && mOnRequestCloseListener != null) {
                    mOnRequestCloseListener.onRequestClose(dialog);
                }
                return true;
            }
        });
        if (activity == null || !activity.isFinishing()) {
            mDialog.show();
        }
    }
}
