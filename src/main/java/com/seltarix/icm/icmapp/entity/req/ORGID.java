/*
 * Wraps one ORGID string, set by the constructor or the setter, and is the element type of
 * OrgDelReq's list.
 */
package com.seltarix.icm.icmapp.entity.req;

public class ORGID  {
	private String ORGID;

    public ORGID(String orgId){
        this.ORGID = orgId;
    }

	public String getORGID() {
		return ORGID;
	}

	public void setORGID(String orgId) {
		ORGID = orgId;
	}

	

}
