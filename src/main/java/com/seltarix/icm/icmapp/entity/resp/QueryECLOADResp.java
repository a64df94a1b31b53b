/*
 * Holds a card load-record reply: the shared RspnInfo status plus two free-form strings, result
 * and loadSp, stored and returned as given.
 */
package com.seltarix.icm.icmapp.entity.resp;

/*
 * 从卡片查询充值记录应答
 */
public class QueryECLOADResp {
private RspnInfo rspnInfo;
private String result;
private String loadSp;
public RspnInfo getRspnInfo() {
	return rspnInfo;
}
public void setRspnInfo(RspnInfo rspnInfo) {
	this.rspnInfo = rspnInfo;
}
public String getResult() {
	return result;
}
public void setResult(String result) {
	this.result = result;
}
public String getLoadSp() {
	return loadSp;
}
public void setLoadSp(String loadSp) {
	this.loadSp = loadSp;
}


}
