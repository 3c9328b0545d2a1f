package com.dallemex.datautils.entity;

import com.dallemex.datautils.IResult;

/**
 * mNum is kept as a String; null with the no-argument constructor.
 */
public class StatusResult implements IResult {
	private String mNum;

	public StatusResult() {
		
	}
	
	public StatusResult(String mNum) {
		this.mNum = mNum;
	}

	public String getmNum() {
		return mNum;
	}

	public void setmNum(String mNum) {
		this.mNum = mNum;
	}

}
