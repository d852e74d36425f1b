package com.prirovia.market.network.entity;

import com.prirovia.market.entities.BaseObject;

/**
 * Result of a request or task, handed to IUIController.refreshUI.
 */
public class MSG extends BaseObject {

    private boolean success;
    private String code;
    private String message;
    private Object data;
    // Raw response body, kept for the debug log
    private String responseData;
    // Caller's object passed through the request; not written to JSON
    private transient Object targetObj;

    public MSG(boolean success, String code, String message) {
        this(success, code, message, null);
    }

    public MSG(boolean success, String code, String message, Object data) {
        this.success = success;
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    public String getResponseData() {
        return responseData;
    }

    public MSG setResponseData(String responseData) {
        this.responseData = responseData;
        return this;
    }

    public MSG setTargetObj(Object targetObj) {
        this.targetObj = targetObj;
        return this;
    }
}
