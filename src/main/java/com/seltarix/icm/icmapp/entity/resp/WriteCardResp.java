/*
 * Wraps only the shared RspnInfo status block and carries no other payload.
 */
package com.seltarix.icm.icmapp.entity.resp;

/*
 * 响应通用对象
 */
public class WriteCardResp {
private RspnInfo rspnInfo;

public RspnInfo getRspnInfo() {
	return rspnInfo;
}

public void setRspnInfo(RspnInfo rspnInfo) {
	this.rspnInfo = rspnInfo;
}


}
