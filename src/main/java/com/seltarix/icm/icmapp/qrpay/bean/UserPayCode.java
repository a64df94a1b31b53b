package com.seltarix.icm.icmapp.qrpay.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 存储动态码实体类
 * */
@Table(name = "USER_PAY_CODE")
public class UserPayCode {

	// 主键自增长
	@Column(name = "id", isId = true, autoGen = true)
	private int id;

	// 账户码
	@Column(name = "ACC_CODE")
	private String accCode;
	
	// 付款码
	@Column(name = "PAY_CODE")
	private String payCode;
	
	// 失效日期
	@Column(name = "DEAD_DATE")
	private String deadDate;
	
	// 账户码索引
	@Column(name = "CODE_INDEX")
	private long codeIndex;

	/**
	 * id is filled in by the database (autoGen) and is only meaningful once the row is saved.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAccCode() {
		return accCode;
	}
	
	public void setAccCode(String accCode) {
		this.accCode = accCode;
	}

	public String getPayCode() {
		return payCode;
	}

	public void setPayCode(String payCode) {
		this.payCode = payCode;
	}

	/**
	 * Stored as text; comparing expiry depends on the format it was written in.
	 */
	public String getDeadDate() {
		return deadDate;
	}

	public void setDeadDate(String deadDate) {
		this.deadDate = deadDate;
	}

	

	public long getCodeIndex() {
		return codeIndex;
	}

	public void setCodeIndex(long codeIndex) {
		this.codeIndex = codeIndex;
	}

	@Override
	public String toString() {
		return "UserPayCode [id=" + id + ", accCode=" + accCode + ", payCode="
				+ payCode + ", deadDate=" + deadDate + ", codeIndex="
				+ codeIndex + "]";
	}
}
