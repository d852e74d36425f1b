/*
 * Exposes correctContext to JavaScript under the name "viewUtil". It queues a UIBlock on
 * UIManagerModule; React Native runs that block on the UI thread after the view operations already
 * queued, so the view for a freshly rendered tag exists by then. The block resolves the tag to its
 * native view, passes the view to a new ReactDelegate's correctContext, and then resolves the
 * promise.
 */
package com.prirovia.market.rn.module;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.prirovia.market.rn.base.ReactDelegate;

/***************************************************************************** 
 * @Description:View相关Module
 * 
 *****************************************************************************/
public class RNViewUtilModule extends ReactContextBaseJavaModule {


    public RNViewUtilModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "viewUtil";
    }


    /**
     * @Description 纠正RN上下文
     * @param tag
     * @param promise
     */
    @ReactMethod
    public void correctContext(int tag, final Promise promise){
        ReactApplicationContext reactContext=getReactApplicationContext();
        // The work cannot run here directly, because the call arrives on the JS thread and views
        // may only be touched from the UI thread.
        reactContext.getNativeModule(UIManagerModule.class).addUIBlock(new ViewBlock(tag,reactContext,promise));
    }


    /**
     * Holds the tag, context and promise from one correctContext call until the UI manager runs
     * the block.
     */
    static class ViewBlock implements UIBlock{

        private int tag;
        private Promise promise;
        private ReactApplicationContext reactApplicationContext;
        public ViewBlock(int tag, ReactApplicationContext reactApplicationContext, Promise promise){
            this.tag=tag;
            this.reactApplicationContext=reactApplicationContext;
            this.promise=promise;
        }

        @Override
        public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
            View view=null;
            // resolveView throws for an unknown tag; the exception is caught so that view stays
            // null and the promise still settles.
            try{
                view=nativeViewHierarchyManager.resolveView(tag);
            }catch (Exception e){
                e.printStackTrace();
            }
            if(view!=null){
                // Here the current activity is cast to FragmentActivity, and the delegate is built
                // with an empty string and a null third argument only to reach correctContext.
                ReactDelegate reactDelegate=new ReactDelegate((FragmentActivity) reactApplicationContext.getCurrentActivity(),"",null);
                reactDelegate.correctContext(view);
            }
            // The promise resolves with null whether or not the tag matched a view, so JavaScript
            // cannot tell the two cases apart.
            promise.resolve(null);
        }
    }
}
