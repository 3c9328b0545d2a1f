/*
 * Holds one task as an IResult: ids, type codes, a coordinate pair, a description, a time, mPartSN
 * and a list of attached MediaFile objects. Every value except the media list is a string. No
 * parsing or validation takes place, so callers read each value back exactly as it was stored.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IResult;

import java.util.List;

public class Task implements IResult {
	private String mTaskID;
	private String mEventID;
	private String mTaskType;
	private String mInfoType;
	private String mBCCODE;
	private String mSCCODE;
	/**
	 * Coordinates are kept as text; any numeric use requires the caller to parse them.
	 */
	private String mCoordX;
	private String mCoordY;

	private String mTaskDescription;

	private String mTaskTime;
	private String mPartSN;

	/**
	 * Stored by reference in both the constructor and setMediaFileList. The empty constructor
	 * leaves it null, so a caller iterating over getMediaFileListList must check for null first.
	 */
	private List<MediaFile> mediaFilet;

	public Task() {

	}

	/**
	 * The mX and mY parameters land in mCoordX and mCoordY. All twelve arguments are positional,
	 * and eleven of them are strings, so swapping two of those strings still compiles.
	 */
	public Task(String mTaskID, String mEventID, String mTaskType,
				String mInfoType, String mBCCODE, String mSCCODE, String mX,
				String mY, String mTaskDescription, String mTaskTime,
				String mPartSN, List<MediaFile> mediaFilet) {
		this.mTaskID = mTaskID;
		this.mEventID = mEventID;
		this.mTaskType = mTaskType;
		this.mInfoType = mInfoType;
		this.mBCCODE = mBCCODE;
		this.mSCCODE = mSCCODE;
		this.mCoordX = mX;
		this.mCoordY = mY;
		this.mTaskDescription = mTaskDescription;
		this.mTaskTime = mTaskTime;
		this.mPartSN = mPartSN;
		this.mediaFilet = mediaFilet;
	}

	public String getmTaskID() {
		return mTaskID;
	}

	public void setmTaskID(String mTaskID) {
		this.mTaskID = mTaskID;
	}

	public String getmEventID() {
		return mEventID;
	}

	public void setmEventID(String mEventID) {
		this.mEventID = mEventID;
	}

	public String getmTaskType() {
		return mTaskType;
	}

	public void setmTaskType(String mTaskType) {
		this.mTaskType = mTaskType;
	}

	public String getmInfoType() {
		return mInfoType;
	}

	public void setmInfoType(String mInfoType) {
		this.mInfoType = mInfoType;
	}

	public String getmBCCODE() {
		return mBCCODE;
	}

	public void setmBCCODE(String mBCCODE) {
		this.mBCCODE = mBCCODE;
	}

	public String getmSCCODE() {
		return mSCCODE;
	}

	public void setmSCCODE(String mSCCODE) {
		this.mSCCODE = mSCCODE;
	}

	public String getmCoordX() {
		return mCoordX;
	}

	public void setmCoordX(String mCoordX) {
		this.mCoordX = mCoordX;
	}

	public String getmCoordY() {
		return mCoordY;
	}

	public void setmCoordY(String mCoordY) {
		this.mCoordY = mCoordY;
	}

	public String getmTaskDescription() {
		return mTaskDescription;
	}

	public void setmTaskDescription(String mTaskDescription) {
		this.mTaskDescription = mTaskDescription;
	}

	public String getmTaskTime() {
		return mTaskTime;
	}

	public void setmTaskTime(String mTaskTime) {
		this.mTaskTime = mTaskTime;
	}

	public String getmPartSN() {
		return mPartSN;
	}

	public void setmPartSN(String mPartSN) {
		this.mPartSN = mPartSN;
	}

	/**
	 * The getter and setter names do not match each other, but both work on the same field.
	 */
	public List<MediaFile> getMediaFileListList() {
		return mediaFilet;
	}

	public void setMediaFileList(List<MediaFile> mediaFilet) {
		this.mediaFilet = mediaFilet;
	}
}
