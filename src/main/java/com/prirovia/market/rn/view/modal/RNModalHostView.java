/*
 * A modal host view that, each time it is shown or updated, has ReactDelegate correct its context
 * against the current activity before the base class shows the dialog.
 */
package com.prirovia.market.rn.view.modal;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.modal.ReactModalHostView;
import com.prirovia.market.rn.base.ReactDelegate;

public class RNModalHostView extends ReactModalHostView {
    public RNModalHostView(Context context) {
        super(context);
    }

    @Override
    protected void showOrUpdate() {
        // 显示之前将 context 重新设置一下
        ThemedReactContext themedReactContext = (ThemedReactContext) getContext();
        // The delegate is built only to call correctContext, and its empty name and null argument
        // are passed as they stand. The current activity must be a FragmentActivity for this cast.
        ReactDelegate reactDelegate = new ReactDelegate((FragmentActivity) themedReactContext.getCurrentActivity(), "", null);
        reactDelegate.correctContext(this);
        super.showOrUpdate();
    }
}
