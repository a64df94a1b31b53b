/*
 * Status block of code and info strings, shared by several reply beans. Each setter ignores null
 * or empty input, prints a stack trace and keeps the previous value.
 */
package com.seltarix.icm.icmapp.entity.resp;

import android.text.TextUtils;

public class RspnInfo {

    private String code;
    private String info;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        // TextUtils.isEmpty is true for null and for zero length, so either one leaves code
        // untouched.
        if (TextUtils.isEmpty(code)) {
            try {
                throw new Exception("参数格式异常");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.code = code;
        }
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        if (TextUtils.isEmpty(info)) {
            try {
                throw new Exception("参数格式异常");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.info = info;
        }
    }

}
