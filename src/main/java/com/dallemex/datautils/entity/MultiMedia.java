/*
 * Holds one media-file record keyed by S_KEEPERSN, S_TASKID and S_EVENTID, together with file
 * type, name, creation time, phase, upload flag and an extended-info string. MultiMediaCondition
 * repeats these fields and adds a Condition and two original ids. MultiMediaResult repeats them
 * and adds a number, but has no extended-info field.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

public class MultiMedia implements IMerge {
	private String S_KEEPERSN;
	private String S_TASKID;
	private String S_EVENTID;
	/**
	 * Kept as an int, whereas MediaFile encodes the type as a String constant.
	 */
	private int I_FILETYPE;
	private String S_FILENAME;
	/**
	 * Creation time is stored as plain text; nothing here parses or checks it.
	 */
	private String D_CREATETIME;
	private int I_PHASE; // 0 1 2

	private int I_UPLOADEDFLAG; // 0 local; 1 uploaded to server; 2 from server
								// database
	private String S_EXTENDEDINFO; // 扩展字段

	/**
	 * Leaves every reference null and every int at 0, so I_UPLOADEDFLAG starts in the local state.
	 */
	public MultiMedia() {
	}

	/**
	 * Values are copied straight into fields in parameter order. I_PHASE and I_UPLOADEDFLAG are
	 * both ints, so swapping them still compiles.
	 */
	public MultiMedia(String S_KEEPERSN, String S_TASKID, String S_EVENTID,
					  int I_FILETYPE, String S_FILENAME, String D_CREATETIME,
					  int I_PHASE, int I_UPLOADEDFLAG, String S_EXTENDEDINFO) {
		this.S_KEEPERSN = S_KEEPERSN;
		this.S_TASKID = S_TASKID;
		this.S_EVENTID = S_EVENTID;
		this.I_FILETYPE = I_FILETYPE;
		this.S_FILENAME = S_FILENAME;
		this.D_CREATETIME = D_CREATETIME;
		this.I_PHASE = I_PHASE;

		this.I_UPLOADEDFLAG = I_UPLOADEDFLAG;
		this.S_EXTENDEDINFO = S_EXTENDEDINFO;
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

	@Override
	public String xml() {
		return null;
	}
}
