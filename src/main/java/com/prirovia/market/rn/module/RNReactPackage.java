/*
 * Lists the native modules and view managers that React Native registers for this app. React
 * Native calls both methods when it builds a context; each module instance gets that same context.
 * JavaScript can reach a module only if it is added here, under the name its getName returns, so
 * those names must differ from one another. Of the view managers, only the web view manager is
 * given the context.
 */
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
        // A fresh list of new instances is built on every call, so each React context gets its own
        // module objects.
        List<NativeModule> modules=new ArrayList<>();
        modules.add(new RNConfigModule(reactContext));
        modules.add(new RNImagePickerModule(reactContext));
        modules.add(new RNShareModule(reactContext));
        modules.add(new RNFileUtilModule(reactContext));
        modules.add(new RNDownLoadModule(reactContext));
        modules.add(new RNSDKManagerModule(reactContext));
        modules.add(new RNViewUtilModule(reactContext));
        modules.add(new RNUtilModule(reactContext));
        modules.add(new RNStatisticModule(reactContext));
        modules.add(new RNDebugLogModule(reactContext));
        modules.add(new RNViewCaptureModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Each manager exposes a native view type to JavaScript; the others take no context in
        // their constructors.
        List<ViewManager> viewManagers=new ArrayList<>();
        viewManagers.add(new RecyclerViewManager());
        viewManagers.add(new PullRefreshHeaderContainerViewManager());
        viewManagers.add(new PullRefreshFooterContainerViewManager());
        viewManagers.add(new PullRefreshFooterEndContainerViewManager());
        viewManagers.add(new RNWebViewManager(reactContext));
        viewManagers.add(new RNWheelViewManager());
        viewManagers.add(new RNModalHostManager());
        return viewManagers;
    }


}
