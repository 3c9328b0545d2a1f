/*
 * Describes one media attachment: its type, timestamp, phase, file name, owning event id and an
 * upload state, returned as an IResult. The class declares string codes for the type and int codes
 * for the upload state, but its setters accept any value.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IResult;

public class MediaFile implements IResult {
	public static final String IMAGE_TYPE = "1";
	public static final String SOUND_TYPE = "2";

	public static final int UPLOADED_FLAG_LOCAL = 0; // not uploaded
	public static final int UPLOADED_FLAG_TO_SERVER = 1; // uploaded
	/**
	 * The values 0, 1 and 2 match the states listed beside I_UPLOADEDFLAG in MultiMedia.
	 */
	public static final int UPLOADED_FLAG_FROM_SERVER = 2; // uploaded

	/**
	 * Starts as an empty string rather than null, and neither constructor sets it. It stays empty
	 * until setmEventId is called.
	 */
	private String mEventId = "";
	private String mType; // img, voice, etc.
	private String mTime; // time stamp
	private String mPhase; // phase of the event
	private String mName; // name of the file

	private int mUploadedFlag;

	public MediaFile() {
		mType = null;
		mTime = null;
		mPhase = null;
		mName = null;

		// Both constructors begin every file in the local state; only setmUploadedFlag changes it.
		mUploadedFlag = UPLOADED_FLAG_LOCAL;
	}

	public MediaFile(String mType, String mTime, String mPhase, String mName) {
		this.mType = mType;
		this.mTime = mTime;
		this.mPhase = mPhase;
		this.mName = mName;

		mUploadedFlag = UPLOADED_FLAG_LOCAL;
	}

	public String getmEventId() {
		return mEventId;
	}

	public void setmEventId(String mEventId) {
		this.mEventId = mEventId;
	}

	public String getmType() {
		return mType;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	public String getmTime() {
		return mTime;
	}

	public void setmTime(String mTime) {
		this.mTime = mTime;
	}

	public String getmPhase() {
		return mPhase;
	}

	public void setmPhase(String mPhase) {
		this.mPhase = mPhase;
	}

	/**
	 * Unlike the other accessors, these two drop the m prefix from their names.
	 */
	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public int getmUploadedFlag() {
		return mUploadedFlag;
	}

	public void setmUploadedFlag(int mUploadedFlag) {
		this.mUploadedFlag = mUploadedFlag;
	}

}
