/*
 * Registers the modal host with the base manager's behaviour but builds RNModalHostView instances,
 * so each modal it creates corrects its context before showing.
 */
package com.prirovia.market.rn.view.modal;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.modal.ReactModalHostManager;
import com.facebook.react.views.modal.ReactModalHostView;

public class RNModalHostManager extends ReactModalHostManager {

    @Override
    protected ReactModalHostView createViewInstance(ThemedReactContext reactContext) {
        return new RNModalHostView(reactContext);
    }
}
