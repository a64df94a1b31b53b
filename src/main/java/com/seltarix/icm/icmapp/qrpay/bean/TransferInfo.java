/*
 * Serializable record made of four string fields: TRANDATE and three COMPECUST values. The
 * accessors store and return each value unchanged. No date or code parsing happens here, so the
 * format of each string is whatever the sender supplied.
 */
package com.seltarix.icm.icmapp.qrpay.bean;

import java.io.Serializable;

public class TransferInfo implements Serializable {

	private static final long serialVersionUID = -8222348534093782389L;

	private String TRANDATE;

	private String COMPECUSTNAME;

	private String COMPECUSTCODE;

	private String COMPECUSTORGNAME;

	public String getTRANDATE() {
		return TRANDATE;
	}

	public void setTRANDATE(String tRANDATE) {
		this.TRANDATE = tRANDATE;
	}

	public String getCOMPECUSTNAME() {
		return COMPECUSTNAME;
	}

	public void setCOMPECUSTNAME(String cOMPECUSTNAME) {
		this.COMPECUSTNAME = cOMPECUSTNAME;
	}

	public String getCOMPECUSTCODE() {
		return COMPECUSTCODE;
	}

	public void setCOMPECUSTCODE(String cOMPECUSTCODE) {
		this.COMPECUSTCODE = cOMPECUSTCODE;
	}

	public String getCOMPECUSTORGNAME() {
		return COMPECUSTORGNAME;
	}

	public void setCOMPECUSTORGNAME(String cOMPECUSTORGNAME) {
		this.COMPECUSTORGNAME = cOMPECUSTORGNAME;
	}

}
