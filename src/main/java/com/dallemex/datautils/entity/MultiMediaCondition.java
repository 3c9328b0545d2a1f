/*
 * Pairs a MultiMedia-style record with a Condition that tells the caller which operation the
 * record stands for: insert, upload search, delete, history delete, delete-then-insert or
 * reupload. originalTaskId and originalEventId hold a second task id and event id alongside
 * S_TASKID and S_EVENTID. Neither constructor sets them, so they are filled only through their
 * setters.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

public class MultiMediaCondition implements IMerge {
	/**
	 * Callers read the chosen operation back through getmCondition and set it with setmCondition.
	 */
	public enum Condition {
		INSERT, SEARCH_UPLOAD, DELETE, DELETE_HISTORY, DELETE_INSERT, REUPLOAD
	}

	/**
	 * Both start null under either constructor.
	 */
	private String originalTaskId;
	private String originalEventId;

	private Condition mCondition;
	private String S_KEEPERSN;
	private String S_TASKID;
	private String S_EVENTID;
	private int I_FILETYPE; 	// 1 照片 2 音頻
	private String S_FILENAME;
	private String D_CREATETIME;
	private int I_PHASE; 		// 0 1 2

	private int I_UPLOADEDFLAG; // 0 local; 1 uploaded to server; 2 from server database
	private String S_EXTENDEDINFO;

	/**
	 * Defaults to INSERT so that a record built empty still carries an operation. All other fields
	 * start null or 0.
	 */
	public MultiMediaCondition() {
		this.mCondition = Condition.INSERT;
	}

	/**
	 * The condition comes last in the argument list. Passing null leaves mCondition null, which
	 * the empty constructor never does.
	 */
	public MultiMediaCondition(String S_KEEPERSN, String S_TASKID,
							   String S_EVENTID, int I_FILETYPE, String S_FILENAME,
							   String D_CREATETIME, int I_PHASE,int I_UPLOADEDFLAG, String S_EXTENDEDINFO,
							   Condition condition) {
		this.S_KEEPERSN = S_KEEPERSN;
		this.S_TASKID = S_TASKID;
		this.S_EVENTID = S_EVENTID;
		this.I_FILETYPE = I_FILETYPE;
		this.S_FILENAME = S_FILENAME;
		this.D_CREATETIME = D_CREATETIME;
		this.I_PHASE = I_PHASE;

		this.I_UPLOADEDFLAG = I_UPLOADEDFLAG;
		this.S_EXTENDEDINFO = S_EXTENDEDINFO;
		this.mCondition = condition;
	}

	public String getS_KEEPERSN() {
		return S_KEEPERSN;
	}

	public void setS_KEEPERSN(String s_KEEPERSN) {
		S_KEEPERSN = s_KEEPERSN;
	}

	public String getS_TASKID() {
		return S_TASKID;
	}

	public void setS_TASKID(String s_TASKID) {
		S_TASKID = s_TASKID;
	}

	public String getS_EVENTID() {
		return S_EVENTID;
	}

	public void setS_EVENTID(String s_EVENTID) {
		S_EVENTID = s_EVENTID;
	}

	public int getI_FILETYPE() {
		return I_FILETYPE;
	}

	public void setI_FILETYPE(int i_FILETYPE) {
		I_FILETYPE = i_FILETYPE;
	}

	public String getS_FILENAME() {
		return S_FILENAME;
	}

	public void setS_FILENAME(String s_FILENAME) {
		S_FILENAME = s_FILENAME;
	}

	public String getD_CREATETIME() {
		return D_CREATETIME;
	}

	public void setD_CREATETIME(String d_CREATETIME) {
		D_CREATETIME = d_CREATETIME;
	}

	public int getI_PHASE() {
		return I_PHASE;
	}

	public void setI_PHASE(int i_PHASE) {
		I_PHASE = i_PHASE;
	}

	public int getI_UPLOADEDFLAG() {
		return I_UPLOADEDFLAG;
	}

	public void setI_UPLOADEDFLAG(int i_UPLOADEDFLAG) {
		I_UPLOADEDFLAG = i_UPLOADEDFLAG;
	}

	public String getS_EXTENDEDINFO() {
		return S_EXTENDEDINFO;
	}

	public void setS_EXTENDEDINFO(String s_EXTENDEDINFO) {
		S_EXTENDEDINFO = s_EXTENDEDINFO;
	}

	public Condition getmCondition() {
		return mCondition;
	}

	public void setmCondition(Condition mCondition) {
		this.mCondition = mCondition;
	}

	public String getOriginalEventId() {
		return originalEventId;
	}

	public void setOriginalEventId(String originalEventId) {
		this.originalEventId = originalEventId;
	}

	public String getOriginalTaskId() {
		return originalTaskId;
	}

	public void setOriginalTaskId(String originalTaskId) {
		this.originalTaskId = originalTaskId;
	}

	@Override
	public String xml() {
		return null;
	}
}
