/*
 * Stand-in for React Native's ReactInstanceManager. It builds a ReactApplicationContext holding the
 * native modules and view managers of every package on a background thread, then sets it up on the
 * main thread, runs the attached root views and tells the listeners. No JS engine runs: the bundle
 * is only checked to be readable, and the JS side is played by {@link com.facebook.react.bridge.JSSide}.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.devsupport.DevSupportManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ReactInstanceManager {

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private static final long WAIT_SECONDS = 30;

    private final ReactNativeHost mHost;
    private final List<ReactPackage> mPackages;
    private final NativeModuleCallExceptionHandler mExceptionHandler;
    private final DevSupportManager mDevSupportManager;
    private final List<ReactRootView> mAttachedRootViews = new ArrayList<>();
    private final List<ReactInstanceEventListener> mListeners = new CopyOnWriteArrayList<>();

    private volatile boolean mHasStartedCreatingInitialContext;
    private volatile ReactContext mCurrentReactContext;
    private volatile String mJSBundleFile;
    private Creation mCreation;
    private Activity mCurrentActivity;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;
    private boolean mResumed;

    /**
     * One context being built: the background thread fills it in and counts down.
     */
    private static class Creation {
        final CountDownLatch built = new CountDownLatch(1);
        volatile ReactApplicationContext context;
        volatile RuntimeException error;
    }

    ReactInstanceManager(ReactNativeHost host) {
        mHost = host;
        mPackages = host.getPackages();
        mExceptionHandler = host.getNativeModuleCallExceptionHandler();
        mDevSupportManager = new DevSupportManager(this, host.getUseDeveloperSupport());
    }

    /**
     * React Native asserts that this is called only once, when the app first starts; this stub
     * accepts further calls, each dropping the current context and building another.
     */
    public void createReactContextInBackground() {
        mHasStartedCreatingInitialContext = true;
        recreateReactContextInBackground();
    }

    /**
     * Drops the current context and builds a new one from the bundle the host names now.
     */
    public void recreateReactContextInBackground() {
        dropContext();
        String bundleFile = mHost.getJSBundleFile();
        final String bundle = bundleFile != null ? bundleFile : "assets://" + mHost.getBundleAssetName();
        mJSBundleFile = bundle;
        final Creation creation = new Creation();
        synchronized (this) {
            mCreation = creation;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    creation.context = buildContext(bundle);
                } catch (RuntimeException e) {
                    creation.error = e;
                } finally {
                    creation.built.countDown();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        setupContext(creation);
                    }
                });
            }
        }, "create_react_context").start();
    }

    private ReactApplicationContext buildContext(String bundle) {
        checkBundle(bundle);
        ReactApplicationContext context = new ReactApplicationContext(mHost.getApplication());
        List<NativeModule> modules = new ArrayList<>();
        List<ViewManager> viewManagers = new ArrayList<>();
        for (ReactPackage reactPackage : mPackages) {
            modules.addAll(reactPackage.createNativeModules(context));
            viewManagers.addAll(reactPackage.createViewManagers(context));
        }
        // This stub puts UIManagerModule and DeviceEventManagerModule in front of the packages'
        // modules itself; React Native gets them from its own core modules package.
        modules.add(0, new UIManagerModule(context, viewManagers));
        modules.add(1, new DeviceEventManagerModule(context, new DefaultHardwareBackBtnHandler() {
            @Override
            public void invokeDefaultOnBackPressed() {
                ReactInstanceManager.this.invokeDefaultOnBackPressed();
            }
        }));
        context.initializeWithModules(modules, mExceptionHandler);
        return context;
    }

    /**
     * React Native fails to load a bundle it cannot read; so does this, though it runs none.
     */
    private void checkBundle(String bundle) {
        try {
            (bundle.startsWith("assets://") ? mHost.getApplication().getAssets().open(bundle.substring("assets://".length()))
                    : new FileInputStream(bundle)).close();
        } catch (IOException e) {
            throw new RuntimeException("Unable to load script. Make sure the bundle is packaged correctly: " + bundle, e);
        }
    }

    /**
     * Main thread. Runs once per creation; a creation dropped meanwhile is destroyed.
     */
    private void setupContext(Creation creation) {
        synchronized (this) {
            if (mCreation != creation) {
                if (creation.context != null && creation.context != mCurrentReactContext) {
                    creation.context.destroy();
                }
                return;
            }
            mCreation = null;
        }
        if (creation.error != null) {
            throw creation.error;
        }
        ReactContext context = creation.context;
        mCurrentReactContext = context;
        if (mResumed && mCurrentActivity != null) {
            context.onHostResume(mCurrentActivity);
        }
        for (ReactRootView rootView : new ArrayList<>(mAttachedRootViews)) {
            rootView.runApplication(context);
        }
        for (ReactInstanceEventListener listener : mListeners) {
            listener.onReactContextInitialized(context);
        }
    }

    /**
     * Stand-in only, for the JS side and tests: starts the creation if needed and waits for the
     * context. On the main thread a context that is built is set up at once; elsewhere this waits
     * until the main thread has set it up.
     */
    public ReactContext awaitReactContext() {
        if (!mHasStartedCreatingInitialContext) {
            createReactContextInBackground();
        }
        Creation creation;
        synchronized (this) {
            creation = mCreation;
        }
        try {
            if (creation != null && !creation.built.await(WAIT_SECONDS, TimeUnit.SECONDS)) {
                throw new IllegalStateException("React context not built in time");
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (creation != null) {
                    setupContext(creation);
                }
            } else {
                long end = System.currentTimeMillis() + WAIT_SECONDS * 1000;
                while (mCurrentReactContext == null && System.currentTimeMillis() < end) {
                    Thread.sleep(10);
                }
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return mCurrentReactContext;
    }

    private void dropContext() {
        synchronized (this) {
            mCreation = null;
        }
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            mCurrentReactContext = null;
            context.onHostDestroy();
            context.destroy();
        }
    }

    public void destroy() {
        dropContext();
        mHasStartedCreatingInitialContext = false;
        mDevSupportManager.setDevSupportEnabled(false);
        mAttachedRootViews.clear();
        mCurrentActivity = null;
        mDefaultBackButtonImpl = null;
        mResumed = false;
    }

    public boolean hasStartedCreatingInitialContext() {
        return mHasStartedCreatingInitialContext;
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    /**
     * The bundle the last creation started with: the host's file, or the asset bundle.
     */
    public String getJSBundleFile() {
        return mJSBundleFile;
    }

    public DevSupportManager getDevSupportManager() {
        return mDevSupportManager;
    }

    public void showDevOptionsDialog() {
        mDevSupportManager.showDevOptionsDialog();
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.add(listener);
    }

    void attachRootView(ReactRootView rootView) {
        mAttachedRootViews.add(rootView);
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            rootView.runApplication(context);
        }
    }

    void detachRootView(ReactRootView rootView) {
        mAttachedRootViews.remove(rootView);
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        mCurrentActivity = activity;
        mResumed = true;
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.onHostResume(activity);
        }
    }

    public void onHostPause() {
        mDefaultBackButtonImpl = null;
        mResumed = false;
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.onHostPause();
        }
    }

    /**
     * A pause of an activity other than the current one is ignored.
     */
    public void onHostPause(Activity activity) {
        // React Native asserts that the paused activity is the current one and fails otherwise;
        // this stub returns without doing anything.
        if (activity == mCurrentActivity) {
            onHostPause();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.onNewIntent(intent);
        }
    }

    /**
     * JS gets "hardwareBackPress" first; without a context the default runs at once.
     */
    public void onBackPressed() {
        ReactContext context = mCurrentReactContext;
        if (context == null) {
            invokeDefaultOnBackPressed();
        } else {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("hardwareBackPress", null);
        }
    }

    private void invokeDefaultOnBackPressed() {
        if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }
}
