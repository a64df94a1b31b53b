/*
 * Holds five settings as a plain mutable bean: three int values for LUK cycles and thresholds, the
 * AllowTerminated flag and an int OrgId, each read and written only through its own getter and
 * setter, which do no range or consistency checks.
 */
package com.seltarix.icm.hcelib.hce.bean;

public class unionpayCardUpdateParameters
{
	/**
	 * Until a setter runs, the ints read as 0 and the flag as false.
	 */
	private int LUKUpdCycleBeforeExpiry;
	private int LUKMaxThreshold;
	private int LUKUpdThreshold;
	private boolean AllowTerminated;
	private int OrgId;
	public int getLUKUpdCycleBeforeExpiry() {
		return LUKUpdCycleBeforeExpiry;
	}
	public void setLUKUpdCycleBeforeExpiry(int lUKUpdCycleBeforeExpiry) {
		LUKUpdCycleBeforeExpiry = lUKUpdCycleBeforeExpiry;
	}
	public int getLUKMaxThreshold() {
		return LUKMaxThreshold;
	}
	public void setLUKMaxThreshold(int lUKMaxThreshold) {
		LUKMaxThreshold = lUKMaxThreshold;
	}
	public int getLUKUpdThreshold() {
		return LUKUpdThreshold;
	}
	public void setLUKUpdThreshold(int lUKUpdThreshold) {
		LUKUpdThreshold = lUKUpdThreshold;
	}
	public boolean getAllowTerminated() {
		return AllowTerminated;
	}
	public void setAllowTerminated(boolean allowTerminated) {
		AllowTerminated = allowTerminated;
	}
	public int getOrgId() {
		return OrgId;
	}
	public void setOrgId(int orgId) {
		OrgId = orgId;
	}
	
}
