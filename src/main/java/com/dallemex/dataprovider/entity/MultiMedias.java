/*
 * Describes one media file attached to a task: its S_KEEPERSN, the task and event it belongs to,
 * file type and name, creation time, phase, report number, an upload flag and extra info. It is a
 * plain holder with a positional constructor and a getter and setter for each field, and it stores
 * values without checking them. The provider interface takes keeperSn, taskId, eventId, phase,
 * fileType and fileName arguments of the same kinds as these fields when it lists, checks, flags
 * or deletes media.
 */
package com.dallemex.dataprovider.entity;

public class MultiMedias {

    private String S_KEEPERSN;
    /**
     * S_TASKID and S_EVENTID form the same kind of pair as LocalTask's taskId and eventId, and the
     * provider's deleteMultiMedias and reUploadMedia take that pair together with a keeperSn.
     */
    private String S_TASKID; // 任务ID
    private String S_EVENTID; // 事件ID
    private int I_FILETYPE;    // 文件类型
    private String S_FILENAME; // 文件名称
    private String D_CREATETIME; // 创建时间
    /**
     * A plain int that getMultiMedias(keeperSn, taskId, phase) is given as a filter; this class
     * enforces no range on it.
     */
    private int I_PHASE;
    private int I_REPORTNUMBER;
    /**
     * Stored as an int, not a boolean, so this class does not limit it to 0 or 1; the values it
     * takes are up to the caller and the provider.
     */
    private int I_UPLOADEDFLAG; // 此文件是否被上传过
    private String S_EXTENDEDINFO; // 扩展信息

    public MultiMedias() {
    }

    /**
     * Ten positional arguments are assigned in order, and the four ints for file type, phase,
     * report number and upload flag can be swapped without any compile error.
     */
    public MultiMedias(String s_KEEPERSN, String s_TASKID, String s_EVENTID,
                       int i_FILETYPE, String s_FILENAME, String d_CREATETIME,
                       int i_PHASE, int i_REPORTNUMBER, int i_UPLOADEDFLAG,
                       String s_EXTENDEDINFO) {
        S_KEEPERSN = s_KEEPERSN;
        S_TASKID = s_TASKID;
        S_EVENTID = s_EVENTID;
        I_FILETYPE = i_FILETYPE;
        S_FILENAME = s_FILENAME;
        D_CREATETIME = d_CREATETIME;
        I_PHASE = i_PHASE;
        I_REPORTNUMBER = i_REPORTNUMBER;
        I_UPLOADEDFLAG = i_UPLOADEDFLAG;
        S_EXTENDEDINFO = s_EXTENDEDINFO;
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

    public int getI_REPORTNUMBER() {
        return I_REPORTNUMBER;
    }

    public void setI_REPORTNUMBER(int i_REPORTNUMBER) {
        I_REPORTNUMBER = i_REPORTNUMBER;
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
}
