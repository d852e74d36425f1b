/*
 * Serializable description of one React Native bundle patch. RNBundleManager parses it from a JSON
 * string held in GlobalSimpleSP and checks its app identifier, app version, patch index, state and
 * storage path before it starts a download. It then fills localFilePath with the directory that
 * the archive is unpacked into. Every field has a plain getter and setter that does no checking.
 */
package com.prirovia.market.rn.entity;

import java.io.Serializable;

public class RNBundleConfig implements Serializable {
    private int patchState;//0：没有可用更新包
    private int patchIslaunchshow;
    /**
     * RNBundleManager.downLoad compares this value with the index of the bundle last loaded by
     * getBundleFile and skips the download when they are equal.
     */
    private int patchIndex;//bundle包版本，用来比较辨认版本
    private String patchCode;
    private String patchType;
    private String patchUploadTime;//bundlePush推送时间
    /**
     * The MD5 of this value names the bundle's local directory, and its last path segment names
     * the zip file saved there.
     */
    private String patchStoragePath;//bundle下载链接
    private String appType;
    /**
     * RNBundleManager.downLoad rejects the patch unless this equals the running package name.
     */
    private String appIdentifier;//包名
    /**
     * Must equal Util.getVersionName exactly, both for a download and for loading a stored bundle.
     */
    private String appVersion;//app版本
    /**
     * Bundle file names are appended straight onto this path, so it has to end with a file
     * separator, as getBundleFilePath produces.
     */
    private String localFilePath;//本地已下载完, 解压后的bundle目录

    public int getPatchState() {
        return patchState;
    }

    public void setPatchState(int patchState) {
        this.patchState = patchState;
    }

    public int getPatchIslaunchshow() {
        return patchIslaunchshow;
    }

    public void setPatchIslaunchshow(int patchIslaunchshow) {
        this.patchIslaunchshow = patchIslaunchshow;
    }

    public int getPatchIndex() {
        return patchIndex;
    }

    public void setPatchIndex(int patchIndex) {
        this.patchIndex = patchIndex;
    }

    public String getPatchCode() {
        return patchCode;
    }

    public void setPatchCode(String patchCode) {
        this.patchCode = patchCode;
    }

    public String getPatchType() {
        return patchType;
    }

    public void setPatchType(String patchType) {
        this.patchType = patchType;
    }

    public String getPatchUploadTime() {
        return patchUploadTime;
    }

    public void setPatchUploadTime(String patchUploadTime) {
        this.patchUploadTime = patchUploadTime;
    }

    public String getPatchStoragePath() {
        return patchStoragePath;
    }

    public void setPatchStoragePath(String patchStoragePath) {
        this.patchStoragePath = patchStoragePath;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public void setAppIdentifier(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }
}
