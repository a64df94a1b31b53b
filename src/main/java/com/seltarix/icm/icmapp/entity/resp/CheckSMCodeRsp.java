/*
 * Holds the reply to an SMS code check: a status string whose value tells a correct, expired or
 * wrong code apart, and a message.
 */
package com.seltarix.icm.icmapp.entity.resp;

/**
 * 校验短信验证码应答：status 0正确 1过期 其他错误
 */
public class CheckSMCodeRsp {
    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
