/*
 * Base for nested request objects, giving each one the hceLibId, userId and deviceFgp identifiers.
 */
package com.hb.hce.bean;

public class Request {
    /**
     * 初始化顺利完成后返回的HCE框架ID。
     */
    public String hceLibId;
    /**
     * 逻辑用户ID唯一标识；
     */
    public String userId;
    /**
     * 设备指纹。具备唯一不变性。
     */
    public String deviceFgp;
}
