/*
 * Plain mutable holder for seven string values that does not extend BaseInfo and adds a toString
 * printing part of its state.
 */
package com.seltarix.icm.icmapp.entity.req;

public class WriteCardReq {
	private String loadNo;
	private String accountType;
	private String tac;
	private String status;
	/**
	 * amount, consumeNum and rechargeNum are kept as text, so no numeric range or format is
	 * enforced here.
	 */
	private String amount;
	private String consumeNum;
	private String rechargeNum;
	public String getConsumeNum() {
		return consumeNum;
	}
	public void setConsumeNum(String consumeNum) {
		this.consumeNum = consumeNum;
	}
	public String getRechargeNum() {
		return rechargeNum;
	}
	public void setRechargeNum(String rechargeNum) {
		this.rechargeNum = rechargeNum;
	}
	public String getLoadNo() {
		return loadNo;
	}
	public void setLoadNo(String loadNo) {
		this.loadNo = loadNo;
	}
	public String getAccountType() {
		return accountType;
	}
	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}
	public String getTac() {
		return tac;
	}
	public void setTac(String tac) {
		this.tac = tac;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	@Override
	public String toString() {
		return "WriteCardReq [loadNo=" + loadNo + ", accountType="
				+ accountType + ", tac=" + tac + ", status=" + status
				+ ", amount=" + amount + "]";
	}

	
}
