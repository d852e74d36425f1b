package com.prirovia.market.network.net.bean;

import com.prirovia.market.network.net.bean.model.Session;
import com.prirovia.market.network.net.bean.model.SystemParam;

import java.io.Serializable;

/**
 * Body of every call to the API proxy: the api key, its data, the sign over them and the device
 * information.
 */
public class BaseRequest<T> implements Serializable {

    private String apiKey;
    private T data;
    private String sign;
    private SystemParam system;
    private Session session;

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public SystemParam getSystem() {
        return system;
    }

    public void setSystem(SystemParam system) {
        this.system = system;
    }

    public Session getSession() {
        return session;
    }
}
