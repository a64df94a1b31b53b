/*
 * Serializable reply bean whose sole field is a return code string, with one getter and setter.
 */
package com.seltarix.icm.icmapp.entity.resp;

import java.io.Serializable;

public class UpdateUserPhotoRsp implements Serializable {

    private static final long serialVersionUID = 7750660522566411143L;

    private String RETCODE;

    public String getRETCODE() {
        return RETCODE;
    }

    public void setRETCODE(String rETCODE) {
        RETCODE = rETCODE;
    }
}
