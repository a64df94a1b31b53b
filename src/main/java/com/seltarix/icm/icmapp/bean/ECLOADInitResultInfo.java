/*
 * Collects the values returned when an IC electronic-cash top-up is initialised, such as the
 * random number, counters, MAC1 and pre-load balance. All are Strings kept exactly as set, nothing
 * is validated or converted, and the class does not implement Serializable.
 */
package com.seltarix.icm.icmapp.bean;

/**
 * IC电子现金账户充值初始化请求返回信息
 */
public class ECLOADInitResultInfo {
	
	/** 随机数 */
	private String randomNum;
	/** 算法标识 */
	private String algoId;
	/** 联机交易计数 */
	private String onlineNum;
	/** 版本号 */
	private String versionNum;
	/** MAC1 */
	private String MAC1;
	/** 期限*/
	private String validity;
	/** 充值次数*/
	private String depositTimes;
	/** 消费次数*/
	private String consumeTimes;
	/** 钱包前余额*/
	private String walletBalance;
	
	/**
	 * The balance before loading is held as text, so any check against a new balance needs both
	 * values parsed the same way.
	 */
	public String getWalletBalance() {
		return walletBalance;
	}
	public void setWalletBalance(String walletBalance) {
		this.walletBalance = walletBalance;
	}
	public String getOnlineNum() {
		return onlineNum;
	}
	public void setOnlineNum(String onlineNum) {
		this.onlineNum = onlineNum;
	}
	public String getVersionNum() {
		return versionNum;
	}
	public void setVersionNum(String versionNum) {
		this.versionNum = versionNum;
	}
	public String getAlgoId() {
		return algoId;
	}
	public void setAlgoId(String algoId) {
		this.algoId = algoId;
	}
	public String getRandomNum() {
		return randomNum;
	}
	public void setRandomNum(String randomNum) {
		this.randomNum = randomNum;
	}
	/**
	 * MAC1 is stored as the text received; this class neither computes nor verifies it.
	 */
	public String getMAC1() {
		return MAC1;
	}
	public void setMAC1(String mAC1) {
		MAC1 = mAC1;
	}
	public String getDepositTimes() {
		return depositTimes;
	}
	public void setDepositTimes(String depositTimes) {
		this.depositTimes = depositTimes;
	}
	public String getConsumeTimes() {
		return consumeTimes;
	}
	public void setConsumeTimes(String consumeTimes) {
		this.consumeTimes = consumeTimes;
	}
	public String getValidity() {
		return validity;
	}
	public void setValidity(String validity) {
		this.validity = validity;
	}
}
