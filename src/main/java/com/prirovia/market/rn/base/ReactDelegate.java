/*
 * Hosts one React Native root view inside a FragmentActivity and forwards the host's lifecycle,
 * key, back, intent, activity-result and permission events to the application's shared
 * ReactInstanceManager. onCreate loads the main component unless a developer-mode overlay
 * permission request is started first. Resume, pause and destroy each also emit a windowLifecycle
 * event to JavaScript carrying the component name. A nested layout listener, attached on each
 * resume and removed on destroy, repoints the root view's first child context at this activity
 * when it differs.
 */
package com.prirovia.market.rn.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.devsupport.DoubleTapReloadRecognizer;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionListener;
import com.prirovia.market.rn.view.RNReactRootView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

public class ReactDelegate {
    /**
     * The only context source: getContext asserts it is non-null and getPlainActivity casts it to
     * Activity.
     */
    private FragmentActivity mFragmentActivity;
    private Fragment fragment;
    /**
     * Both the component loaded by onCreate and the componentName sent with every lifecycle event.
     */
    private String mMainComponentName;
    /**
     * Copied into a fresh Bundle by getLaunchOptions each time a root view is started.
     */
    private Bundle launchOptions;

    /**
     * Created lazily by loadApp and set back to null by onDestroy. The layout listener reads it
     * through its weak reference.
     */
    private ReactRootView mReactRootView;
    private DoubleTapReloadRecognizer mDoubleTapReloadRecognizer;
    private PermissionListener mPermissionListener;
    /**
     * Set by onRequestPermissionsResult and run, then cleared, by the next onResume.
     */
    private Callback mPermissionsCallback;

    /**
     * Matched in onActivityResult to recognise the return from the overlay settings screen.
     */
    private final int REQUEST_OVERLAY_PERMISSION_CODE = 1111;
    /**
     * One listener per delegate, so the remove-then-add in onResume keeps it registered at most
     * once.
     */
    private ReactRootViewGlobalLayoutListener reactRootViewGlobalLayoutListener = new ReactRootViewGlobalLayoutListener();

    public ReactDelegate(FragmentActivity activity, String mainComponentName, Bundle launchOptions) {
        mFragmentActivity = activity;
        mMainComponentName = mainComponentName;
        this.launchOptions = launchOptions;
    }

    /**
     * Converts a nested map to a Bundle recursively; a null or empty map yields null, not an empty
     * Bundle. Boolean is tested first and Integer before Number, so ints stay ints while Long,
     * Float and the like become doubles: a value of 5L is stored as 5.0. Values of any other type,
     * including lists and null, are skipped.
     */
    private Bundle parseMapToBundle(Map<String, Object> map) {
        Bundle bundle = null;
        if (map != null && map.size() > 0) {
            bundle = new Bundle();
            Set<String> keys = map.keySet();
            for (String key : keys) {
                Object value = map.get(key);
                if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Number) {
                    bundle.putDouble(key, ((Number) value).doubleValue());
                } else if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Map) {
                    bundle.putBundle(key, parseMapToBundle((Map<String, Object>) value));
                }
            }
        }
        return bundle;
    }

    /**
     * Always returns a non-null Bundle, which is empty when no launch options were given. It
     * copies only the supported value types. Nested Bundles are put in as they are, Map values are
     * converted, and an empty Map becomes a null entry under its key.
     */
    private Bundle getLaunchOptions() {
        Bundle options = new Bundle();
        if (launchOptions != null) {
            Set<String> keys = launchOptions.keySet();
            for (String key : keys) {
                Object value = launchOptions.get(key);
                if (value instanceof Boolean) {
                    options.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    options.putInt(key, (Integer) value);
                } else if (value instanceof Number) {
                    options.putDouble(key, ((Number) value).doubleValue());
                } else if (value instanceof String) {
                    options.putString(key, (String) value);
                } else if (value instanceof Bundle) {
                    options.putBundle(key, (Bundle) value);
                } else if (value instanceof Map) {
                    options.putBundle(key, parseMapToBundle((Map) value));
                }
            }
        }
        return options;
    }

    /**
     * Overridable factory. loadApp calls it only while no root view exists.
     */
    protected ReactRootView createRootView() {
        return new RNReactRootView(getContext());//自定义ReactRootView
    }

    /**
     * Requires the activity's Application to implement ReactApplication; otherwise the cast throws
     * ClassCastException.
     */
    public ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) getPlainActivity().getApplication()).getReactNativeHost();
    }

    public ReactInstanceManager getReactInstanceManager() {
        return getReactNativeHost().getReactInstanceManager();
    }


    /**
     * Starts building the React context in the background only once. Calls made after creation has
     * begun do nothing.
     */
    public void init() {
        if (!getReactInstanceManager().hasStartedCreatingInitialContext()) {
            getReactInstanceManager().createReactContextInBackground();
        }
    }


    /**
     * Destroys the shared instance manager only if context creation was ever started.
     */
    public void release() {
        if (getReactInstanceManager().hasStartedCreatingInitialContext()) {
            getReactInstanceManager().destroy();
        }
    }



    //Android 6.0非系统的app想要在其他app上层显示
//在manifest文件中申请android.permission.SYSTEM_ALERT_WINDOW
//android 6.0以上如果当前应用未获得android.permission.SYSTEM_ALERT_WINDOW权限，就跳转到设置页面去打开，是否允许在屏幕上出现（MANAGE_OVERLAY_PERMISSION），设置成ture即可
    private boolean requestOverlay() {
        // Returns true only when developer support is on, the device is at API 23 or later and
        // overlay drawing is not yet allowed, and then only after the settings screen has been
        // launched. Any exception is printed and counts as not handled, so onCreate loads the app
        // right away.
        boolean isHandle = false;
        try {
            if (getReactNativeHost().getUseDeveloperSupport()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {
                    Intent serviceIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getContext().getPackageName()));
                    getPlainActivity().startActivityForResult(serviceIntent, REQUEST_OVERLAY_PERMISSION_CODE);
                    isHandle = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isHandle;
    }

    /**
     * Returns null when the component name is empty or the load waits for the overlay permission,
     * because only loadApp creates the root view. The double-tap recognizer is created in every
     * case, which onKeyUp relies on through its non-null assertion.
     */
    public ReactRootView onCreate(Bundle savedInstanceState) {
        if (!TextUtils.isEmpty(mMainComponentName) && !requestOverlay()) {
            loadApp(mMainComponentName);
        }
        mDoubleTapReloadRecognizer = new DoubleTapReloadRecognizer();
        return mReactRootView;
    }

    public  void loadApp(String component) {
        loadApp(component, true);
    }

    /**
     * The first call creates and starts the root view with the given component. Later calls reuse
     * that view and ignore the component argument.
     */
    public ReactRootView loadApp(String component, boolean shouldSetContentView) {
        if (mReactRootView == null) {
            mReactRootView = createRootView();
            mReactRootView.startReactApplication(getReactInstanceManager(), component, getLaunchOptions());
        }
        // With a fragment, or with shouldSetContentView false, the caller has to place the
        // returned view itself.
        if (fragment == null && shouldSetContentView) getPlainActivity().setContentView(mReactRootView);
        return mReactRootView;
    }


    /**
     * Skipped while the React context does not yet exist, so events fired before then are lost
     * rather than queued.
     */
    private  void sendWindowLifeCycle(String state) {
        ReactContext reactContext = getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        if (reactContext != null) {
            WritableMap params = new WritableNativeMap();
            params.putString("componentName", mMainComponentName);
            params.putString("lifecycle", state);
            /* 发送windowLifecycle事件 */
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("windowLifecycle", params);
        }
    }

    public void viewWillDisappear() {
        sendWindowLifeCycle("viewWillDisappear");
    }

    public void viewWillAppear() {
        sendWindowLifeCycle("viewWillAppear");
    }

    /**
     * Destruction is reported to JavaScript under the name dealloc.
     */
    public void viewWillDestroy() {
        sendWindowLifeCycle("dealloc");
    }

    /**
     * Acts only when an instance exists. It resumes the instance manager with the activity, or the
     * fragment when one is set, as back-button handler, so that object must implement
     * DefaultHardwareBackBtnHandler or the cast throws.
     */
    public void onResume() {
        if (getReactNativeHost().hasInstance() && getPlainActivity() != null) {
            if (fragment == null) {
                getReactNativeHost().getReactInstanceManager().onHostResume(getPlainActivity(), (DefaultHardwareBackBtnHandler) getPlainActivity());
            } else {
                getReactNativeHost().getReactInstanceManager().onHostResume(getPlainActivity(), (DefaultHardwareBackBtnHandler) fragment);
            }
            if (mReactRootView != null) {
                // Rebinding on each resume keeps the listener pointing at this delegate.
                reactRootViewGlobalLayoutListener.setReactDelegate(this);
                //移除之前设置的监听器，防止监听器重复添加
                mReactRootView.getViewTreeObserver().removeOnGlobalLayoutListener(reactRootViewGlobalLayoutListener);
                //通过监听器比较页面rootview的context和application的context
                mReactRootView.getViewTreeObserver().addOnGlobalLayoutListener(reactRootViewGlobalLayoutListener);
            }
            viewWillAppear();
        }

        // A deferred permission result runs whether or not an instance exists, and is then cleared
        // so it fires only once.
        if (mPermissionsCallback != null) {
            mPermissionsCallback.invoke();
            mPermissionsCallback = null;
        }

    }

    /**
     * Pauses the instance manager and notifies JavaScript only when an instance exists and the
     * activity is present; otherwise nothing happens.
     */
    public void onPause() {
        if (getReactNativeHost().hasInstance() && getPlainActivity() != null) {
            if (fragment == null) {
                getReactNativeHost().getReactInstanceManager().onHostPause(getPlainActivity());
            } else {
                getReactNativeHost().getReactInstanceManager().onHostPause();
            }
            viewWillDisappear();

        }
    }

    /**
     * The root view is torn down first, so it is unmounted even without a React instance. The
     * listener is removed before unmounting, and the field is nulled so that a later loadApp
     * builds a fresh view.
     */
    public void onDestroy() {
        if (mReactRootView != null) {
            //移除之前设置的监听器，防止内存泄漏
            mReactRootView.getViewTreeObserver().removeOnGlobalLayoutListener(reactRootViewGlobalLayoutListener);
            mReactRootView.unmountReactApplication();//清空RootView
            mReactRootView = null;
        }
        if (getReactNativeHost().hasInstance() && getPlainActivity() != null) {

            // Resets dev support from the host's developer-support flag. The instance manager
            // itself is not destroyed here; only release does that.
            getReactNativeHost().getReactInstanceManager().getDevSupportManager().setDevSupportEnabled(getReactNativeHost().getUseDeveloperSupport());
            viewWillDestroy();
        }
    }


    /**
     * With a live instance, every result, the overlay request included, goes to the instance
     * manager. Only without an instance does an overlay result load the main component, and then
     * only if drawing over other apps is now allowed on API 23 or later.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getReactNativeHost().hasInstance() && getPlainActivity() != null) {
            getReactNativeHost().getReactInstanceManager().onActivityResult(getPlainActivity(), requestCode, resultCode, data);
        } else {
            if (requestCode == REQUEST_OVERLAY_PERMISSION_CODE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(getContext())) {
                    if (mMainComponentName != null) loadApp(mMainComponentName);
                }
            }
        }
    }


    /**
     * Handles keys only in developer-support mode. Menu or back opens the dev options dialog, and
     * a double tap of R reloads JavaScript. Every other case returns false, meaning the key was
     * not handled.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (getReactNativeHost().hasInstance() && getReactNativeHost().getUseDeveloperSupport()) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                getReactNativeHost().getReactInstanceManager().showDevOptionsDialog();
                return true;
            }
            //返回键同样弹出debug菜单
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                getReactNativeHost().getReactInstanceManager().showDevOptionsDialog();
                return true;
            }
            //双击R的时候reload js
            if (Assertions.assertNotNull(mDoubleTapReloadRecognizer).didDoubleTapR(keyCode, getPlainActivity().getCurrentFocus())) {
                getReactNativeHost().getReactInstanceManager().getDevSupportManager().handleReloadJS();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true whenever an instance exists, leaving the back handling to the instance manager.
     * False means nothing was handled.
     */
    public boolean onBackPressed() {
        if (getReactNativeHost().hasInstance()) {
            getReactNativeHost().getReactInstanceManager().onBackPressed();
            return true;
        }
        return false;
    }


    /**
     * Returns true only when an instance exists to receive the intent.
     */
    public boolean onNewIntent(Intent intent) {
        if (getReactNativeHost().hasInstance()) {
            getReactNativeHost().getReactInstanceManager().onNewIntent(intent);
            return true;
        }
        return false;
    }

    /**
     * The listener is stored before the activity is asked, and a new request replaces any earlier
     * listener.
     */
    @TargetApi(23)
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        mPermissionListener = listener;
        getPlainActivity().requestPermissions(permissions, requestCode);
    }

    /**
     * Delivery is deferred: the result is wrapped in a callback that the next onResume runs. The
     * listener is cleared only when it returns true, so a listener returning false stays
     * registered for later results.
     */
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        mPermissionsCallback = new Callback() {
            @Override
            public void invoke(Object... args) {
                if (mPermissionListener != null && mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                    mPermissionListener = null;
                }
            }
        };
    }


    /**
     * Fails the assertion when the delegate was built without an activity.
     */
    private Context getContext() {
        return Assertions.assertNotNull(mFragmentActivity);
    }

    private Activity getPlainActivity() {
        return ((Activity) getContext());
    }

    //修正Context
    //用来修正ReactRootView中的ContextWrapper不是当前Acivity，而是Application的问题
    public void correctContext(View view) {
        // When the view's ContextWrapper wraps something other than this activity, reflection sets
        // the field named mBase on the class two levels above the wrapper's runtime class to the
        // activity. This needs exactly that class depth. If the field is not found there, the
        // exception is printed and the context is left unchanged.
        if (view != null) {
            Context context = view.getContext();
            if (context instanceof ContextWrapper) {
                ContextWrapper contextWrapper = (ContextWrapper) context;
                Context ctx = getContext();
                if (ctx != null && contextWrapper.getBaseContext() != ctx) {
                    try {
                        Field field = contextWrapper.getClass().getSuperclass().getSuperclass().getDeclaredField("mBase");
                        field.setAccessible(true);
                        field.set(contextWrapper, ctx);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Holds the delegate weakly so that a registration left on the view tree does not keep the
     * delegate and its activity reachable.
     */
    static class ReactRootViewGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private WeakReference<ReactDelegate> weakReference;

        public void setReactDelegate(ReactDelegate reactDelegate) {
            if (reactDelegate != null) {
                if (weakReference != null) {
                    // Replaces the reference only when a different delegate is passed; a null
                    // delegate leaves the old one in place.
                    if(weakReference.get()!=reactDelegate)weakReference = new WeakReference<>(reactDelegate);
                } else {
                    weakReference = new WeakReference<>(reactDelegate);
                }
            }
        }

        private ReactRootView getReactRootView(){
            ReactRootView view = null;
            if(weakReference!=null&&weakReference.get()!=null){
                view = weakReference.get().mReactRootView;
            }
            return view;
        }

        private void correctContext(View view){
            if(weakReference!=null&&weakReference.get()!=null){
                weakReference.get().correctContext(view);
            }
        }

        @Override
        public void onGlobalLayout() {
            // Runs on every layout pass and checks only the first child of the root view. A root
            // view with no children, or a delegate that has already been collected, is skipped.
            ReactRootView rootView = getReactRootView();
            if (rootView != null) {
                if(rootView.getChildCount()>0){
                    correctContext(rootView.getChildAt(0));
                }
            }
        }
    }



}
