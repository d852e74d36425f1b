/*
 * Plain holder for an update offer: title and body text, an update level, the target app version
 * and the apk address. Each field has a getter and setter, and nothing is checked.
 */
package com.prirovia.market.entities;

/**
 * What the app update dialog shows and downloads.
 */
public class AppUpdateInfo extends BaseObject {

    private String title;
    private String content;
    /**
     * As an int this defaults to 0, the optional level, when it is never set.
     */
    private int level; // 0: optional, 1: forced update
    private String appVersion;
    private String url; // apk download url

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
