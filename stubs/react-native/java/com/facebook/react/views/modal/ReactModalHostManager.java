/*
 * Stand-in for React Native's modal manager ("RCTModalHostView"): shows the modal after each props
 * update, dismisses it when dropped, and sends "topShow" and "topRequestClose" (back key) to JS.
 */
package com.facebook.react.views.modal;

import android.content.DialogInterface;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Only the transparent prop is supported and no direct event types are exported, while React
 * Native's manager registers topRequestClose and topShow and also takes props such as
 * animationType and hardwareAccelerated.
 */
public class ReactModalHostManager extends ViewGroupManager<ReactModalHostView> {

    @Override
    public String getName() {
        return "RCTModalHostView";
    }

    @Override
    protected ReactModalHostView createViewInstance(ThemedReactContext reactContext) {
        return new ReactModalHostView(reactContext);
    }

    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, final ReactModalHostView view) {
        final EventDispatcher dispatcher = reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher();
        view.setOnRequestCloseListener(new ReactModalHostView.OnRequestCloseListener() {
            @Override
            public void onRequestClose(DialogInterface dialog) {
                dispatcher.dispatchEvent(new ModalEvent(view.getId(), "topRequestClose"));
            }
        });
        view.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                dispatcher.dispatchEvent(new ModalEvent(view.getId(), "topShow"));
            }
        });
    }

    @ReactProp(name = "transparent")
    public void setTransparent(ReactModalHostView view, boolean transparent) {
        view.setTransparent(transparent);
    }

    @Override
    protected void onAfterUpdateTransaction(ReactModalHostView view) {
        view.showOrUpdate();
    }

    @Override
    public void onDropViewInstance(ReactModalHostView view) {
        view.onDropInstance();
    }

    /**
     * One class serves both events with an empty map, where React Native uses separate
     * RequestCloseEvent and ShowEvent.
     */
    private static class ModalEvent extends Event<ModalEvent> {
        private final String mName;

        ModalEvent(int viewTag, String name) {
            super(viewTag);
            mName = name;
        }

        @Override
        public String getEventName() {
            return mName;
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            rctEventEmitter.receiveEvent(getViewTag(), mName, Arguments.createMap());
        }
    }
}
