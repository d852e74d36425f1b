/*
 * Serializable container pairing a current and a latest RNBundleConfig with an int switch flag and
 * a free-form config map, exposed through plain accessors.
 */
package com.prirovia.market.rn.entity;

import java.io.Serializable;
import java.util.HashMap;

public class RNBundleResponse implements Serializable {
    private int isSwitch;
    private RNBundleConfig current;
    private RNBundleConfig latest;
    private HashMap<String, Object> config;

    /**
     * Only the value 1 counts as on. Zero, negatives and any other number give false, while
     * getIsSwitch returns the raw int.
     */
    public boolean isSwitch() {
        return isSwitch == 1;
    }

    public int getIsSwitch() {
        return isSwitch;
    }

    public void setIsSwitch(int isSwitch) {
        this.isSwitch = isSwitch;
    }

    public RNBundleConfig getCurrent() {
        return current;
    }

    public void setCurrent(RNBundleConfig current) {
        this.current = current;
    }

    public RNBundleConfig getLatest() {
        return latest;
    }

    public void setLatest(RNBundleConfig latest) {
        this.latest = latest;
    }

    public HashMap<String, Object> getConfig() {
        return config;
    }

    public void setConfig(HashMap<String, Object> config) {
        this.config = config;
    }
}
