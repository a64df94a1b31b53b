/*
 * Serializable bean for one trade record, the element type of the list in TradeQueryRsp. All
 * twelve fields are upper-case strings, so amounts and dates arrive as text and are never parsed
 * or checked here.
 */
package com.seltarix.icm.icmapp.entity.resp;

import java.io.Serializable;

public class TradeInfoRsp implements Serializable {

    /**
     * 交易流信息
     */
    private static final long serialVersionUID = 2186013152169477929L;
    private String CARDNO;
    /**
     * TRDATE and ENTERDATE are two separate date strings, with no format enforced on either.
     */
    private String TRDATE;
    private String TRTYPE;
    private String CARDMEDIA;
    /**
     * TRAMOUNT, TRAFTERAMOUNT and TRAMOUNTORI are three separate amount strings, and this class
     * keeps no link or arithmetic between them.
     */
    private String TRAMOUNT;
    private String TRAFTERAMOUNT;
    private String TERMNAME;
    private String MERCHANTNAME;
    private String OPCUSTNAME;
    private String ENTERDATE;
    private String TRREMARK;
    private String TRAMOUNTORI;

    /**
     * Accessor names copy the upper-case field spelling exactly, so renaming a field means
     * renaming its getter and setter pair as well.
     */
    public String getTRAMOUNTORI() {
        return TRAMOUNTORI;
    }

    public void setTRAMOUNTORI(String tRAMOUNTORI) {
        TRAMOUNTORI = tRAMOUNTORI;
    }

    public String getOPCUSTNAME() {
        return OPCUSTNAME;
    }

    public void setOPCUSTNAME(String oPCUSTNAME) {
        OPCUSTNAME = oPCUSTNAME;
    }

    public String getENTERDATE() {
        return ENTERDATE;
    }

    public void setENTERDATE(String eNTERDATE) {
        ENTERDATE = eNTERDATE;
    }

    public String getMERCHANTNAME() {
        return MERCHANTNAME;
    }

    public void setMERCHANTNAME(String mERCHANTNAME) {
        MERCHANTNAME = mERCHANTNAME;
    }

    public String getTRREMARK() {
        return TRREMARK;
    }

    public void setTRREMARK(String tRREMARK) {
        TRREMARK = tRREMARK;
    }

    public String getTERMNAME() {
        return TERMNAME;
    }

    public void setTERMNAME(String tERMNAME) {
        TERMNAME = tERMNAME;
    }

    /**
     * Card number is kept as the given string, so every character, leading zeros included,
     * survives.
     */
    public String getCARDNO() {
        return CARDNO;
    }

    public void setCARDNO(String cARDNO) {
        CARDNO = cARDNO;
    }

    public String getTRAMOUNT() {
        return TRAMOUNT;
    }

    public void setTRAMOUNT(String tRAMOUNT) {
        TRAMOUNT = tRAMOUNT;
    }

    public String getTRAFTERAMOUNT() {
        return TRAFTERAMOUNT;
    }

    public void setTRAFTERAMOUNT(String tRAFTERAMOUNT) {
        TRAFTERAMOUNT = tRAFTERAMOUNT;
    }

    public String getTRDATE() {
        return TRDATE;
    }

    public void setTRDATE(String tRDATE) {
        TRDATE = tRDATE;
    }

    public String getTRTYPE() {
        return TRTYPE;
    }

    public void setTRTYPE(String tRTYPE) {
        TRTYPE = tRTYPE;
    }

    public String getCARDMEDIA() {
        return CARDMEDIA;
    }

    public void setCARDMEDIA(String cARDMEDIA) {
        CARDMEDIA = cARDMEDIA;
    }
}
