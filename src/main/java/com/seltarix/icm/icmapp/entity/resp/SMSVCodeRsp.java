/*
 * Holds the reply to sending an SMS code: a status and a message. status is text, so success is
 * checked with a string comparison against "200".
 */
package com.seltarix.icm.icmapp.entity.resp;

/**
 * 发送短信验证码应答，status为200时成功
 */
public class SMSVCodeRsp {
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
