/*
 * Holds one long time value as an IMerge. The empty constructor sets it to 0L, and xml() returns
 * null, so this object yields no XML fragment.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

public class OnOffDuty implements IMerge {
	private long mDelimitationTime;

	public OnOffDuty() {
		mDelimitationTime = 0L;
	}

	public OnOffDuty(long mDelimitationTime) {
		this.mDelimitationTime = mDelimitationTime;
	}

	public long getDelimitationTime() {
		return mDelimitationTime;
	}

	public void setDelimitationTime(long mDelimitationTime) {
		this.mDelimitationTime = mDelimitationTime;
	}

	@Override
	public String xml() {
		return null;
	}

}
