/*
 * Serializable reply bean for a password change that holds just a return code string with plain
 * accessors.
 */
package com.seltarix.icm.icmapp.entity.resp;

import java.io.Serializable;

public class UpdatePwdRsp implements Serializable {


    /**
     * 设置登录密码
     */
    private static final long serialVersionUID = -4394124725680109143L;
    private String RETCODE;

    public String getRETCODE() {
        return RETCODE;
    }

    public void setRETCODE(String rETCODE) {
        RETCODE = rETCODE;
    }

}
