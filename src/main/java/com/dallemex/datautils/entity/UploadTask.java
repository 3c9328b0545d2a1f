/*
 * Holds a keeper SN, but xml() returns null rather than a request string, so the SN is never
 * serialized.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

public class UploadTask implements IMerge {
	private String mKeeperSN = null;

	public String getmKeeperSN() {
		return mKeeperSN;
	}

	public void setmKeeperSN(String mKeeperSN) {
		this.mKeeperSN = mKeeperSN;
	}

	@Override
	public String xml() {
		return null;
	}
}
