package com.prirovia.market.network.net.bean.model;

import java.io.Serializable;

/**
 * Login session of a request; its token is part of the sign.
 */
public class Session implements Serializable {

    private String token;

    public String getToken() {
        return token;
    }
}
