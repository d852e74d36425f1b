package com.prirovia.market.rn.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.prirovia.market.rn.module.viewshot.RNViewCaptureModule;
import com.prirovia.market.rn.view.modal.RNModalHostManager;
import com.prirovia.market.rn.view.recyclerview.PullRefreshFooterContainerViewManager;
import com.prirovia.market.rn.view.recyclerview.PullRefreshFooterEndContainerViewManager;
import com.prirovia.market.rn.view.recyclerview.PullRefreshHeaderContainerViewManager;
import com.prirovia.market.rn.view.recyclerview.RecyclerViewManager;
import com.prirovia.market.rn.view.webview.RNWebViewManager;
import com.prirovia.market.rn.view.wheelview.RNWheelViewManager;

import java.util.ArrayList;
import java.util.List;

/***************************************************************************** 
 * @Description:RN与原生交互Package
 * 
 *****************************************************************************/
public class RNReactPackage implements ReactPackage{
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new instance of each module is created for every ReactApplicationContext. Each
        // module's getName must be unique across this list. Names shown include imagePicker,
        // sdkManager, share, statistics, Util and viewUtil.
        List<NativeModule> mList=new ArrayList<>();
        mList.add(new RNConfigModule(reactContext));
        mList.add(new RNImagePickerModule(reactContext));
        mList.add(new RNShareModule(reactContext));
        mList.add(new RNFileUtilModule(reactContext));
        mList.add(new RNDownLoadModule(reactContext));
        mList.add(new RNSDKManagerModule(reactContext));
        mList.add(new RNViewUtilModule(reactContext));
        mList.add(new RNUtilModule(reactContext));
        mList.add(new RNStatisticModule(reactContext));
        mList.add(new RNDebugLogModule(reactContext));
        mList.add(new RNViewCaptureModule(reactContext));
        return mList;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Native views exposed to JS. RNWebViewManager is the only one built with the context.
        List<ViewManager> mList=new ArrayList<>();
        mList.add(new RecyclerViewManager());
        mList.add(new PullRefreshHeaderContainerViewManager());
        mList.add(new PullRefreshFooterContainerViewManager());
        mList.add(new PullRefreshFooterEndContainerViewManager());
        mList.add(new RNWebViewManager(reactContext));
        mList.add(new RNWheelViewManager());
        mList.add(new RNModalHostManager());
        return mList;
    }


}
