/*
 * Pairs a history result with a media-by-task result so one reply can carry both; either may stay
 * null until it is set. The getter for the media part drops the m prefix that its setter keeps.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IResult;

public class UploadTaskResult implements IResult {
	private HistoryResult mHistoryResult = null;
	private GetMediaByTaskIDResult mGetMediaByTaskIDResult = null;

	public HistoryResult getmHistoryResult() {
		return mHistoryResult;
	}

	public void setmHistoryResult(HistoryResult mHistoryResult) {
		this.mHistoryResult = mHistoryResult;
	}

	public GetMediaByTaskIDResult getMediaByTaskIDResult() {
		return mGetMediaByTaskIDResult;
	}

	public void setmGetMediaByTaskIDResult(GetMediaByTaskIDResult mGetMediaByTaskIDResult) {
		this.mGetMediaByTaskIDResult = mGetMediaByTaskIDResult;
	}
}
