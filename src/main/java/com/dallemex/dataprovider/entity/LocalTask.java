/*
 * Holds one task record as plain mutable fields, with a no-argument constructor, a positional
 * constructor that sets all twenty-four fields, and a getter and setter for each field. Nothing is
 * validated, parsed or converted: the constructor and setters store each value exactly as given.
 * Instances are what ICityManagerDataProvider returns from getTasks, getDisposeTasks and
 * getSingleCmTasks and accepts in saveCm_Tasks and verifyTask, so these fields are what those
 * calls carry.
 */
package com.dallemex.dataprovider.entity;

public class LocalTask {

    private String keeperSn;
    /**
     * taskId together with eventId is the pair the provider takes in getSingleCmTasks and
     * deleteTask, so both are needed to address one task through those calls.
     */
    private String taskId;
    private String eventId;
    /**
     * Compared with the taskType argument of the provider's getTasks and getDisposeTasks; an
     * instance built with the no-argument constructor holds 0 here until it is set.
     */
    private int taskType;
    private int I_INFOTYPE;
    private String S_BCCODE;
    private String S_SCCODE;
    /**
     * Both coordinates are primitive doubles, so an unset position reads as 0.0 rather than null
     * and cannot be told apart from a real 0.0.
     */
    private double D_COORDX;
    private double D_COORDY;
    /**
     * Backs getTaskDescription and setTaskDescription, whose names drop the m prefix, so search by
     * those accessor names when tracing uses of this field.
     */
    private String mTaskDescription;
    /**
     * This time and S_ENDTIME are kept as raw Strings; no format is parsed or checked in this
     * class.
     */
    private String S_TASKTIME;
    private String S_PARTSN;
    /**
     * A plain count set by the caller; nothing in this class keeps it in step with the MultiMedias
     * records stored for the task.
     */
    private int I_MEDIACOUNT;
    private String S_ENDTIME;
    private String S_ADDRESS;
    private String S_EXTENDEDINFO;
    private String lockUser;
    private String taskState;
    private String solveStatues;
    private String feedbackWay;

    private String sendInfo;
    private String taskInfo;
    /**
     * A Boolean wrapper, so it has three states: true, false and null, which is its value after
     * the no-argument constructor; unboxing a null into a boolean throws NullPointerException.
     */
    private Boolean taskRead;
    private String zcCode;

    public String getZcCode() {
        return zcCode;
    }

    public void setZcCode(String zcCode) {
        this.zcCode = zcCode;
    }


    /**
     * Can return null, as the field notes, so compare it with Boolean.TRUE.equals instead of
     * unboxing it.
     */
    public Boolean getTaskRead() {
        return taskRead;
    }

    public void setTaskRead(Boolean taskRead) {
        this.taskRead = taskRead;
    }

    public LocalTask() {
    }

    /**
     * Arguments are assigned in declaration order, and most neighbouring parameters share a type
     * (String, int or double), so passing two of them in swapped order still compiles and stores
     * them in the wrong fields.
     */
    public LocalTask(String keeperSn, String taskId, String eventId, int taskType,
                     int i_INFOTYPE, String s_BCCODE, String s_SCCODE, double d_COORDX,
                     double d_COORDY, String taskDescription, String s_TASKTIME, String s_PARTSN,
                     int i_MEDIACOUNT, String s_ENDTIME, String s_ADDRESS, String s_EXTENDEDINFO,
                     String lockUser, String taskState, String solveStatues, String feedbackWay,
                     String sendInfo, String taskInfo, Boolean taskRead, String zcCode) {
        this.keeperSn = keeperSn;
        this.taskId = taskId;
        this.eventId = eventId;
        this.taskType = taskType;
        I_INFOTYPE = i_INFOTYPE;
        S_BCCODE = s_BCCODE;
        S_SCCODE = s_SCCODE;
        D_COORDX = d_COORDX;
        D_COORDY = d_COORDY;
        // The taskDescription argument is stored in mTaskDescription, which getTaskDescription
        // returns.
        mTaskDescription = taskDescription;
        S_TASKTIME = s_TASKTIME;
        S_PARTSN = s_PARTSN;
        I_MEDIACOUNT = i_MEDIACOUNT;
        S_ENDTIME = s_ENDTIME;
        S_ADDRESS = s_ADDRESS;
        S_EXTENDEDINFO = s_EXTENDEDINFO;
        this.lockUser = lockUser;
        this.taskState = taskState;
        this.solveStatues = solveStatues;
        this.feedbackWay = feedbackWay;
        this.sendInfo = sendInfo;
        this.taskInfo = taskInfo;
        this.taskRead = taskRead;
        this.zcCode = zcCode;
    }

    public String getKeeperSn() {
        return keeperSn;
    }

    public void setKeeperSn(String keeperSn) {
        this.keeperSn = keeperSn;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getI_INFOTYPE() {
        return I_INFOTYPE;
    }

    public void setI_INFOTYPE(int i_INFOTYPE) {
        I_INFOTYPE = i_INFOTYPE;
    }

    public String getS_BCCODE() {
        return S_BCCODE;
    }

    public void setS_BCCODE(String s_BCCODE) {
        S_BCCODE = s_BCCODE;
    }

    public String getS_SCCODE() {
        return S_SCCODE;
    }

    public void setS_SCCODE(String s_SCCODE) {
        S_SCCODE = s_SCCODE;
    }

    public double getD_COORDX() {
        return D_COORDX;
    }

    public void setD_COORDX(double d_COORDX) {
        D_COORDX = d_COORDX;
    }

    public double getD_COORDY() {
        return D_COORDY;
    }

    public void setD_COORDY(double d_COORDY) {
        D_COORDY = d_COORDY;
    }

    public int getI_MEDIACOUNT() {
        return I_MEDIACOUNT;
    }

    public void setI_MEDIACOUNT(int i_MEDIACOUNT) {
        I_MEDIACOUNT = i_MEDIACOUNT;
    }

    public String getTaskDescription() {
        return mTaskDescription;
    }

    public void setTaskDescription(String taskDescription) {
        this.mTaskDescription = taskDescription;
    }

    public String getS_TASKTIME() {
        return S_TASKTIME;
    }

    public void setS_TASKTIME(String s_TASKTIME) {
        S_TASKTIME = s_TASKTIME;
    }

    public String getS_PARTSN() {
        return S_PARTSN;
    }

    public void setS_PARTSN(String s_PARTSN) {
        S_PARTSN = s_PARTSN;
    }

    public String getS_ADDRESS() {
        return S_ADDRESS;
    }

    public void setS_ADDRESS(String s_ADDRESS) {
        S_ADDRESS = s_ADDRESS;
    }

    public String getS_EXTENDEDINFO() {
        return S_EXTENDEDINFO;
    }

    public void setS_EXTENDEDINFO(String s_EXTENDEDINFO) {
        S_EXTENDEDINFO = s_EXTENDEDINFO;
    }

    public String getS_ENDTIME() {
        return S_ENDTIME;
    }

    public void setS_ENDTIME(String s_ENDTIME) {
        S_ENDTIME = s_ENDTIME;
    }

    public String getLockUser() {
        return lockUser;
    }

    public void setLockUser(String lockUser) {
        this.lockUser = lockUser;
    }

    public String getTaskState() {
        return taskState;
    }

    public void setTaskState(String taskState) {
        this.taskState = taskState;
    }

    public String getSolveStatues() {
        return solveStatues;
    }

    public void setSolveStatues(String solveStatues) {
        this.solveStatues = solveStatues;
    }

    public String getFeedbackWay() {
        return feedbackWay;
    }

    public void setFeedbackWay(String feedbackWay) {
        this.feedbackWay = feedbackWay;
    }

    public String getSendInfo() {
        return sendInfo;
    }

    public void setSendInfo(String sendInfo) {
        this.sendInfo = sendInfo;
    }

    public String getTaskInfo() {
        return taskInfo;
    }

    public void setTaskInfo(String taskInfo) {
        this.taskInfo = taskInfo;
    }

}
