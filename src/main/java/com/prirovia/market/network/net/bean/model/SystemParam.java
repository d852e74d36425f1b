/*
 * Holds the device and app details sent with each request in eight string fields, each read and
 * written through a plain getter and setter. Nothing is validated, and every field stays null
 * until set.
 */
package com.prirovia.market.network.net.bean.model;

import java.io.Serializable;

/**
 * Device and app information sent with every request.
 */
public class SystemParam implements Serializable {

    private String identifier;
    private String appType;
    private String appVersion;
    /**
     * Kept apart from appVersion, so the app and its bundle can carry different versions.
     */
    private String bundleVersion;
    private String systemVersion;
    private String deviceId;
    private String hardware;
    private String channel;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getBundleVersion() {
        return bundleVersion;
    }

    public void setBundleVersion(String bundleVersion) {
        this.bundleVersion = bundleVersion;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getHardware() {
        return hardware;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
