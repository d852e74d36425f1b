/*
 * Stand-in for the JS side of React Native, which runs no bundle here (stand-in only class). It
 * calls the native modules' @ReactMethod methods by module and method name on the modules thread,
 * as JS would, with JS-like values, and records what native code sends to JS: device events, view
 * events and component runs. Like JS's default back handling, it hands a back press back to native
 * unless told that JS takes it.
 */
package com.facebook.react.bridge;

import android.os.Bundle;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class JSSide implements DeviceEventManagerModule.RCTDeviceEventEmitter, RCTEventEmitter {

    /**
     * One message native code sent to JS; targetTag is -1 for device events.
     */
    public static final class Sent {
        public final int targetTag;
        public final String name;
        public final Object params;

        Sent(int targetTag, String name, Object params) {
            this.targetTag = targetTag;
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + "(" + targetTag + ", " + params + ")";
        }
    }

    /**
     * One run of a root component; unmounted once the root view ended it.
     */
    public static final class Run {
        public final String componentName;
        public final Bundle launchOptions;
        public final int rootTag;
        public volatile boolean unmounted;

        Run(String componentName, Bundle launchOptions, int rootTag) {
            this.componentName = componentName;
            this.launchOptions = launchOptions;
            this.rootTag = rootTag;
        }
    }

    /**
     * A JS function that records its one invocation; a second one throws, as in React Native.
     */
    public static class RecordingCallback implements Callback {
        private final List<Object[]> mCalls = new ArrayList<>();

        @Override
        public synchronized void invoke(Object... args) {
            if (!mCalls.isEmpty()) {
                throw new IllegalStateException("A callback may be invoked only once");
            }
            mCalls.add(args);
        }

        public synchronized List<Object[]> calls() {
            return new ArrayList<>(mCalls);
        }
    }

    /**
     * A JS promise that records how it was settled; later settlements are ignored.
     */
    public static class RecordingPromise implements Promise {
        private boolean mResolved;
        private boolean mRejected;
        private Object mValue;
        private String mCode;
        private String mMessage;

        @Override
        public synchronized void resolve(Object value) {
            if (!mResolved && !mRejected) {
                mResolved = true;
                mValue = value;
            }
        }

        @Override
        public synchronized void reject(String code, String message, Throwable throwable) {
            if (!mResolved && !mRejected) {
                mRejected = true;
                mCode = code;
                mMessage = message;
            }
        }

        public synchronized boolean resolved() {
            return mResolved;
        }

        public synchronized Object value() {
            return mValue;
        }

        public synchronized boolean rejected() {
            return mRejected;
        }

        public synchronized String code() {
            return mCode;
        }

        public synchronized String message() {
            return mMessage;
        }
    }

    private final ReactContext mContext;
    private final ExecutorService mModulesThread;
    private volatile Thread mModulesThreadInstance;
    private final List<Sent> mDeviceEvents = new CopyOnWriteArrayList<>();
    private final List<Sent> mViewEvents = new CopyOnWriteArrayList<>();
    private final List<Run> mRuns = new CopyOnWriteArrayList<>();
    private volatile boolean mTakesBackPress;

    JSSide(ReactContext context) {
        mContext = context;
        mModulesThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "mqt_native_modules");
                thread.setDaemon(true);
                mModulesThreadInstance = thread;
                return thread;
            }
        });
    }

    public static JSSide of(ReactContext context) {
        return context.getJSSide();
    }

    /**
     * Starts React Native if needed and returns its context once set up; see
     * ReactInstanceManager.awaitReactContext.
     */
    public static ReactContext awaitContext(ReactInstanceManager manager) {
        return manager.awaitReactContext();
    }

    /**
     * Calls module.method as JS would, on the modules thread, and waits until it returned. Maps and
     * lists become native maps and arrays, numbers take the parameter's type, callbacks and
     * promises pass as they are. What the method throws goes to the context's
     * NativeModuleCallExceptionHandler, or is thrown here when there is none. Pass a single null
     * argument as {@code (Object) null}.
     */
    public Object call(String module, String method, Object... args) {
        if (args == null) {
            args = new Object[]{null};
        }
        final NativeModule target = mContext.getNativeModule(module);
        final Method reactMethod = findReactMethod(target, method);
        Class<?>[] types = reactMethod.getParameterTypes();
        if (args.length != types.length) {
            throw new IllegalArgumentException(module + "." + method + " takes " + types.length + " arguments, got " + args.length);
        }
        final Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = toNative(args[i], types[i]);
        }
        return onModulesThread(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                try {
                    return reactMethod.invoke(target, values);
                } catch (InvocationTargetException e) {
                    NativeModuleCallExceptionHandler handler = mContext.getExceptionHandler();
                    if (handler == null || !(e.getCause() instanceof Exception)) {
                        throw e;
                    }
                    handler.handleException((Exception) e.getCause());
                    return null;
                }
            }
        });
    }

    /**
     * The module's getConstants, read on the modules thread.
     */
    public Map<String, Object> constants(String module) {
        final NativeModule target = mContext.getNativeModule(module);
        return onModulesThread(new Callable<Map<String, Object>>() {
            @Override
            public Map<String, Object> call() {
                return target instanceof ReactContextBaseJavaModule ? ((ReactContextBaseJavaModule) target).getConstants() : null;
            }
        });
    }

    /**
     * Whether a JS back handler takes "hardwareBackPress" (default false: native goes back).
     */
    public void takeBackPress(boolean takes) {
        mTakesBackPress = takes;
    }

    public List<Sent> deviceEvents() {
        return new ArrayList<>(mDeviceEvents);
    }

    public List<Sent> viewEvents() {
        return new ArrayList<>(mViewEvents);
    }

    public List<Run> runs() {
        return new ArrayList<>(mRuns);
    }

    @Override
    public void emit(String eventName, Object data) {
        mDeviceEvents.add(new Sent(-1, eventName, data));
        if ("hardwareBackPress".equals(eventName) && !mTakesBackPress) {
            call("DeviceEventManager", "invokeDefaultBackPressHandler");
        }
    }

    @Override
    public void receiveEvent(int targetTag, String eventName, WritableMap event) {
        mViewEvents.add(new Sent(targetTag, eventName, event));
    }

    /**
     * Called by ReactRootView when it runs a component.
     */
    public Run runApplication(String componentName, Bundle launchOptions, int rootTag) {
        Run run = new Run(componentName, launchOptions, rootTag);
        mRuns.add(run);
        return run;
    }

    void shutdown() {
        mModulesThread.shutdownNow();
    }

    /**
     * A JS value as the given parameter type takes it.
     */
    public static Object toNative(Object value, Class<?> type) {
        if (value instanceof Map && type == ReadableMap.class) {
            return Arguments.makeNativeMap((Map<String, ?>) value);
        }
        if (value instanceof List && type == ReadableArray.class) {
            return Arguments.makeNativeArray((List<?>) value);
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            }
            if (type == double.class || type == Double.class) {
                return number.doubleValue();
            }
            if (type == float.class || type == Float.class) {
                return number.floatValue();
            }
        }
        return value;
    }

    private static Method findReactMethod(NativeModule module, String name) {
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                return method;
            }
        }
        throw new IllegalArgumentException("No @ReactMethod " + module.getName() + "." + name);
    }

    private <T> T onModulesThread(Callable<T> task) {
        try {
            if (Thread.currentThread() == mModulesThreadInstance) {
                return task.call();
            }
            return mModulesThread.submit(task).get();
        } catch (ExecutionException e) {
            throw unchecked(e.getCause());
        } catch (Exception e) {
            throw unchecked(e);
        }
    }

    private static RuntimeException unchecked(Throwable throwable) {
        if (throwable instanceof InvocationTargetException) {
            throwable = throwable.getCause();
        }
        if (throwable instanceof Error) {
            throw (Error) throwable;
        }
        return throwable instanceof RuntimeException ? (RuntimeException) throwable : new RuntimeException(throwable);
    }
}
