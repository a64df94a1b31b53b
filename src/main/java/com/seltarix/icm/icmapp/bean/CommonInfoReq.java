/*
 * Pairs an operation key with an untyped payload, so a single request shape can carry the
 * parameters of any operation; both values are set and read through plain accessors.
 */
package com.seltarix.icm.icmapp.bean;

/**
 * deposit_url的请求：url为业务操作名，params为该操作的请求
 */
public class CommonInfoReq {
    private String url;
    /**
     * Typed as Object, so any request bean fits here and nothing checks that it matches the
     * operation named in url.
     */
    private Object params;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Object getParams() {
        return params;
    }

    public void setParams(Object params) {
        this.params = params;
    }
}
