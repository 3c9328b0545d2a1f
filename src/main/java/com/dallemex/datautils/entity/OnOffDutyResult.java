/*
 * Holds the same three values as OffDutyInfo, namely mKeeperSN, a long sign time and a commute
 * string, but as an IResult with no xml() method. The empty constructor sets both strings to null
 * and the time to 0, which is the state the fields would have by default anyway.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IResult;

public class OnOffDutyResult implements IResult {
	private String mKeeperSN;
	private long mSignTime;
	private String mCommute;

	public OnOffDutyResult() {
		this.mKeeperSN = null;
		this.mSignTime = 0;
		this.mCommute = null;
	}

	public OnOffDutyResult(String mKeeperSN, long mSignTime, String mCommute) {
		this.mKeeperSN = mKeeperSN;
		this.mSignTime = mSignTime;
		this.mCommute = mCommute;
	}

	public String getKeeperSN() {
		return mKeeperSN;
	}

	public void setKeeperSN(String mKeeperSN) {
		this.mKeeperSN = mKeeperSN;
	}

	public long getSignTime() {
		return mSignTime;
	}

	public void setSignTime(long mSignTime) {
		this.mSignTime = mSignTime;
	}

	public String getCommute() {
		return mCommute;
	}

	public void setCommute(String mCommute) {
		this.mCommute = mCommute;
	}

}
