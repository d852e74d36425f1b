/*
 * Generic envelope of an API proxy answer: a code, a message and a payload of type T, each with a
 * plain getter and setter and no checks.
 */
package com.prirovia.market.network.net.bean;

import java.io.Serializable;

/**
 * Answer of the API proxy; code "success" marks a successful call.
 */
public class BaseResponse<T> implements Serializable {

    private String code;
    private String message;
    /**
     * Stays null until set.
     */
    private T data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
