/*
 * Holds a message id and its content as two strings. Both stay null when the empty constructor is
 * used, and are filled only through the other constructor or the setters.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IResult;

public class Msg implements IResult {
	private String MsgID;
	private String MsgCon;
	
	public Msg() {
		
	}
	
	public Msg(String MsgID, String MsgCon) {
		this.MsgID = MsgID;
		this.MsgCon = MsgCon;
	}
	
	public String getMsgID() {
		return MsgID;
	}
	
	public void setMsgID(String MsgID) {
		this.MsgID = MsgID;
	}
	
	public String getMsgCon() {
		return MsgCon;
	}
	
	public void setMsgCon(String MsgCon) {
		this.MsgCon = MsgCon;
	}
}
