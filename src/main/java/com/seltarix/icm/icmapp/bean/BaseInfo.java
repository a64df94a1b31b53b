/*
 * Serializable holder of a token and a mobile number with plain getters and setters; it does no
 * checking of either value.
 */
package com.seltarix.icm.icmapp.bean;

import java.io.Serializable;

/**
 * 请求与响应的公共字段
 */
public class BaseInfo implements Serializable {
    private String token;
    private String mobile;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
