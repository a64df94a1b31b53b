/*
 * Serializable reply bean that carries only a return code string, read and written through one
 * accessor pair.
 */
package com.seltarix.icm.icmapp.entity.resp;

import java.io.Serializable;

public class UpdateNickNameRsp implements Serializable {

    private static final long serialVersionUID = 7750660522566411143L;

    private String RETCODE;

    public String getRETCODE() {
        return RETCODE;
    }

    public void setRETCODE(String rETCODE) {
        RETCODE = rETCODE;
    }
}
