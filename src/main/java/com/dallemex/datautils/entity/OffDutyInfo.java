/*
 * Holds mKeeperSN, a long sign time and a commute string. xml() turns this into a Req element
 * whose type attribute is OffDuty.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

public class OffDutyInfo implements IMerge {
	private String mKeeperSN;
	private long mSignTime;
	private String mCommute;

	public OffDutyInfo() {
		this.mKeeperSN = null;
		this.mSignTime = 0;
		this.mCommute = null;
	}

	public OffDutyInfo(String mKeeperSN, long mSignTime, String mCommute) {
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

	@Override
	public String xml() {
		// Only mKeeperSN goes into the request; mSignTime and mCommute stay on the object but are
		// not written. A null id gives an empty element, <KeeperSN></KeeperSN>.
		StringBuilder xmlBuilder = new StringBuilder();
		xmlBuilder.append("<Req type=\"OffDuty\">\n");
		if (mKeeperSN != null) {
			xmlBuilder.append("<KeeperSN>").append(mKeeperSN).append("</KeeperSN>\n");
		} else {
			xmlBuilder.append("<KeeperSN>").append("</KeeperSN>\n");
		}
		xmlBuilder.append("</Req>\n");
		return xmlBuilder.toString();
	}
}
