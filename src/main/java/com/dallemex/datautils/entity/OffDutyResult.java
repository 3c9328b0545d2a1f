/*
 * Wraps a single result string as an IResult. It stays null until it is given through the
 * constructor or the setter.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IResult;

public class OffDutyResult implements IResult {
	private String mOffDutyResult;

	public OffDutyResult() {
		
	}
	
	public OffDutyResult(String mOffDutyResult) {
		this.mOffDutyResult = mOffDutyResult;
	}

	public String getmOffDutyResult() {
		return mOffDutyResult;
	}

	public void setmOffDutyResult(String mOffDutyResult) {
		this.mOffDutyResult = mOffDutyResult;
	}

}
