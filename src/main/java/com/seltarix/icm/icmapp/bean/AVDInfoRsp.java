/*
 * Holds the two inputs of an advertisement query, a publishing channel and an ad slot, as
 * unchecked String properties added to what BaseInfo supplies.
 */
package com.seltarix.icm.icmapp.bean;

import java.io.Serializable;

/**
 * <广告信息查询并>
 */
public class AVDInfoRsp extends BaseInfo implements Serializable{
	/**
	 * 序列化UID
	 */
	private static final long serialVersionUID = 1L;
	/**广告发布渠道*/
	private String advPubCannel;
	/**广告位 1 为开卡，2为首页 两个广告位*/
	private String positionId;
	public String getAdvPubCannel() {
		return advPubCannel;
	}
	public void setAdvPubCannel(String advPubCannel) {
		this.advPubCannel = advPubCannel;
	}
	public String getPositionId() {
		return positionId;
	}
	/**
	 * Any string is accepted; the slot is kept as text such as "1" and never parsed here.
	 */
	public void setPositionId(String positionId) {
		this.positionId = positionId;
	}
	
}
