/*
 * Holds a notice result as a list of Msg items plus one message id and content pair, with no logic
 * beyond field access.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IResult;

import java.util.List;

/**
 * 返回的最新公告结果的实例
 */
public class GetNoticeResult implements IResult {
    private List<Msg> mlist;//消息列表
    private String MsgID;//消息ID
    private String MsgCon;//消息内容

    /**
     * The three constructors fill no fields, only the list, or all three fields; any field not
     * passed stays null.
     */
    public GetNoticeResult() {
    }

    public GetNoticeResult(String msgID, String msgCon, List<Msg> list) {
        this.MsgID = msgID;
        this.MsgCon = msgCon;
        this.mlist = list;
    }

    public GetNoticeResult(List<Msg> list) {
        this.mlist = list;
    }

    public List<Msg> getMlist() {
        return mlist;
    }

    public void setMlist(List<Msg> mlist) {
        this.mlist = mlist;
    }

    public String getMsgID() {
        return MsgID;
    }

    public void setMsgID(String msgID) {
        MsgID = msgID;
    }

    public String getMsgCon() {
        return MsgCon;
    }

    public void setMsgCon(String msgCon) {
        MsgCon = msgCon;
    }
}
