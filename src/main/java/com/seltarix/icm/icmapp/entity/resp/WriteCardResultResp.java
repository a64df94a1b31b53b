/*
 * Bean for a card-write result: a BusRspn block, an int finishFlag and a CAPDUS object, each
 * stored and returned as given.
 */
package com.seltarix.icm.icmapp.entity.resp;

/*
 * 写卡结果响应
 */
public class WriteCardResultResp {
private BusRspn busRspn;
/**
 * This is a primitive int, so it reads 0 until it is set.
 */
private int finishFlag;
private CAPDUS capdus;

public BusRspn getBusRspn() {
	return busRspn;
}

public void setBusRspn(BusRspn busRspn) {
	this.busRspn = busRspn;
}
public int getFinishFlag() {
	return finishFlag;
}

public void setFinishFlag(int finishFlag) {
	this.finishFlag = finishFlag;
}

public CAPDUS getCapdus() {
	return capdus;
}

public void setCapdus(CAPDUS capdus) {
	this.capdus = capdus;
}


}
