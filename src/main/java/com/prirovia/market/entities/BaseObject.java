/*
 * Gives serializable entities a JSON form built by FJson, which toString also returns.
 */
package com.prirovia.market.entities;

import com.prirovia.market.utils.FJson;

import java.io.Serializable;

public class BaseObject implements Serializable {

    public String toJson() {
        return FJson.toJSONString(this);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
