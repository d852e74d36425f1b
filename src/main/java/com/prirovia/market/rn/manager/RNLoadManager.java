/*
 * Lazily created singleton that links React Native loading to native listeners. RNConfigModule's
 * JavaScript methods call loadRNCompleted and loadRNPageCompleted, which set flags and notify
 * whichever listener is registered. initRN registers the load listener and then starts
 * ReactDelegate.
 */
package com.prirovia.market.rn.manager;

import androidx.fragment.app.FragmentActivity;

import com.prirovia.market.rn.base.ReactDelegate;

public class RNLoadManager {

    private static RNLoadManager instance;

    /**
     * Builds the instance on first use under a class lock, and every later call returns that same
     * object.
     */
    public static RNLoadManager getInstance() {
        if (instance == null) {
            synchronized (RNLoadManager.class) {
                if (instance == null) {
                    instance = new RNLoadManager();
                }
            }
        }
        return instance;
    }

    private RNLoadListener rnLoadListener;
    private RNLoadPageListener rnLoadPageListener;

    public void initRN(FragmentActivity activity, RNLoadListener rnLoadListener) {
        // The listener is stored before ReactDelegate.init runs, so a completion signal sent
        // during start-up finds it.
        RNLoadManager.getInstance().setRNLoadListener(rnLoadListener);
        new ReactDelegate(activity, null, null).init();
    }

    public interface RNLoadListener {
        void loadRNCompleted();
    }

    public interface RNLoadPageListener {
        void loadRNPageCompleted();
    }

    public void setRNLoadListener(RNLoadListener rnLoadListener) {
        this.rnLoadListener = rnLoadListener;
    }

    public void setRnLoadPageListener(RNLoadPageListener rnLoadPageListener) {
        this.rnLoadPageListener = rnLoadPageListener;
    }

    private boolean isLoadRNCompleted;
    private boolean isLoadRNPageCompleted;

    /**
     * The flag stays true after this, and the listener is optional.
     */
    public void loadRNCompleted() {
        isLoadRNCompleted = true;
        if (rnLoadListener != null) {
            rnLoadListener.loadRNCompleted();
        }
    }

    public void loadRNPageCompleted() {
        isLoadRNPageCompleted = true;
        if (rnLoadPageListener != null) {
            rnLoadPageListener.loadRNPageCompleted();
        }
    }

    /**
     * Only the listener is dropped; the completion flags keep their values.
     */
    public void releaseRNLoad() {
        rnLoadListener = null;
    }

    public void releaseRNLoadPage() {
        rnLoadPageListener = null;
    }

    public boolean isLoadRNPageCompleted() {
        return isLoadRNPageCompleted;
    }
}
