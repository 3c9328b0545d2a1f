/*
 * Holds five independent int counters, each starting at 0, returned together as an IResult. No
 * totals or checks are computed here, so each counter holds only what was last passed to its
 * setter.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IResult;

public class TaskCountResult implements IResult {
	private int wthsCount = 0;
	private int wthcCount = 0;
	private int wtczCount = 0;
	private int zxdcCount = 0;
	private int qjdcCount = 0;

	public int getWthsCount() {
		return wthsCount;
	}

	public void setWthsCount(int wthsCount) {
		this.wthsCount = wthsCount;
	}

	public int getWthcCount() {
		return wthcCount;
	}

	public void setWthcCount(int wthcCount) {
		this.wthcCount = wthcCount;
	}

	public int getWtczCount() {
		return wtczCount;
	}

	public void setWtczCount(int wtczCount) {
		this.wtczCount = wtczCount;
	}

	public int getZxdcCount() {
		return zxdcCount;
	}

	public void setZxdcCount(int zxdcCount) {
		this.zxdcCount = zxdcCount;
	}

	public int getQjdcCount() {
		return qjdcCount;
	}

	public void setQjdcCount(int qjdcCount) {
		this.qjdcCount = qjdcCount;
	}
}
