/*
 * Serializable bean that carries the active push channel, the client ID for that channel, and a
 * separate ID slot for each of six vendor channels, all as strings with getters and setters. The
 * nested PushChannel enum pairs six constants with lower-case names that match those slots.
 */
package com.prirovia.market.thirdsdk.push.entity;

import java.io.Serializable;

public class PushClientInfo implements Serializable {

    //推送渠道
    private String pushChannel;
    //推送渠道对应的厂商ID
    private String pushClientId;
    //厂商ID
    private String getuiId;
    private String xiaomiId;
    private String huaweiId;
    private String oppoId;
    private String vivoId;
    private String meizuId;

    public String getPushChannel() {
        return pushChannel;
    }

    /**
     * Any string is accepted, so nothing here limits the channel to PushChannel values such as
     * "huawei".
     */
    public void setPushChannel(String pushChannel) {
        this.pushChannel = pushChannel;
    }

    public String getPushClientId() {
        return pushClientId;
    }

    public void setPushClientId(String pushClientId) {
        this.pushClientId = pushClientId;
    }

    public String getGetuiId() {
        return getuiId;
    }

    public void setGetuiId(String getuiId) {
        this.getuiId = getuiId;
    }

    public String getXiaomiId() {
        return xiaomiId;
    }

    public void setXiaomiId(String xiaomiId) {
        this.xiaomiId = xiaomiId;
    }

    public String getHuaweiId() {
        return huaweiId;
    }

    public void setHuaweiId(String huaweiId) {
        this.huaweiId = huaweiId;
    }

    public String getOppoId() {
        return oppoId;
    }

    public void setOppoId(String oppoId) {
        this.oppoId = oppoId;
    }

    public String getVivoId() {
        return vivoId;
    }

    public void setVivoId(String vivoId) {
        this.vivoId = vivoId;
    }

    public String getMeizuId() {
        return meizuId;
    }

    public void setMeizuId(String meizuId) {
        this.meizuId = meizuId;
    }

    /**
     * Each constant keeps a fixed lower-case string returned by getValue, so GETUI gives "getui";
     * name() would give upper case instead.
     */
    public enum PushChannel {

        XIAOMI("xiaomi"),
        HUAWEI("huawei"),
        OPPO("oppo"),
        VIVO("vivo"),
        MEIZU("meizu"),
        GETUI("getui");
        private String value;

        PushChannel(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }


}
