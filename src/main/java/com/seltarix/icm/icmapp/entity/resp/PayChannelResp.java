/*
 * Carries a pay-channel reply: the shared RspnInfo status block plus a list of OutletType entries,
 * each holding one string.
 */
package com.seltarix.icm.icmapp.entity.resp;

import java.util.List;

/*
 * 网点渠道信息应答
 */
public class PayChannelResp {
private RspnInfo rspnInfo;
private List<OutletType> payList;
public RspnInfo getRspnInfo() {
	return rspnInfo;
}
public void setRspnInfo(RspnInfo rspnInfo) {
	this.rspnInfo = rspnInfo;
}
public List<OutletType> getPayList() {
	return payList;
}
public void setPayList(List<OutletType> payList) {
	this.payList = payList;
}


}
