/*
 * Collects the values for a history query: record fields kept as strings, a start and end time, a
 * Condition mode, and an offset and limit. Callers fill it through setters and read it back
 * through getters. No member checks, combines or converts the values. The mode defaults to ALL,
 * while offset and limit start at 0 as plain ints.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

public class HistoryCondition implements IMerge {
    // 查询条件
    public static enum Condition {
        
        /**
         * The constants carry no data. Their ordinals follow declaration order, so inserting a
         * constant shifts the ordinals of every constant after it.
         */
        WTSB_SEARCH, 

        ZFZC_ALL, 
        
        ZFZC_SEARCH, 

        DKQD, 

        WSC_ALL, 

        QJDC_SEARCH, 
        
        DELETE_ZFZC, 
        
        DELETE_HISTORY, 
        
        // 查询所有历史记录
        ALL,
        
        ALL_REFRESH,

        GRID_SEARCH, 
        
        REFRESH_HISTORY;
    }

    private String mTaskID;// 任务ID
    private String mKeeperSN;// 抄表人员编码
    private String mPartSN;// 抄表记录数
    private String mBCCODE;// 所属部门
    private String mSCCODE;// 所属分区编码
    /**
     * Coordinates are kept as strings here, unlike the double fields in the result types. A caller
     * must turn numbers into text before setting them.
     */
    private String mCoordX;// 经度
    private String mCoordY;// 纬度
    private String mUploadTime;// 创建时间
    private String mUploadType;// 上报类型
    private String mInfoTypeID;// 信息类型
    private String mUploadResult;// 上报结果
    private String mUploadText;// 上报内容
    private String mAddress;// 上报地址
    private String mEventID;// 事件ID
    private String mPhotoNumber;// 图片数量
    private String mVoiceNumber;// 语音数量

    /**
     * Both times are plain strings with no format check. Nothing here enforces that startTime
     * comes before endTime.
     */
    private String startTime;// 上报起始时间
    private String endTime;// 上报结束时间
    /**
     * Defaults to ALL, so a condition that never calls setCondition uses that mode.
     * setCondition(null) stores null with no fallback.
     */
    private Condition mCondition = Condition.ALL;// 查询条件
    /**
     * Together with limit, a plain int that defaults to 0. Nothing here rejects negative values or
     * checks either one against a range.
     */
    private int offset;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Condition getCondition() {
        return mCondition;
    }

    public void setCondition(Condition condition) {
        this.mCondition = condition;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Declared after its accessors but is an ordinary instance field like offset. Its default is
     * 0.
     */
    private int limit;

    public String getmTaskID() {
        return mTaskID;
    }

    public void setmTaskID(String mTaskID) {
        this.mTaskID = mTaskID;
    }

    public String getmKeeperSN() {
        return mKeeperSN;
    }

    public void setmKeeperSN(String mKeeperSN) {
        this.mKeeperSN = mKeeperSN;
    }

    public String getmUploadType() {
        return mUploadType;
    }

    public void setmUploadType(String mUploadType) {
        this.mUploadType = mUploadType;
    }

    public String getmInfoTypeID() {
        return mInfoTypeID;
    }

    public void setmInfoTypeID(String mInfoTypeID) {
        this.mInfoTypeID = mInfoTypeID;
    }

    public String getmPartSN() {
        return mPartSN;
    }

    public void setmPartSN(String mPartSN) {
        this.mPartSN = mPartSN;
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

    public String getmUploadResult() {
        return mUploadResult;
    }

    public void setmUploadResult(String mUploadResult) {
        this.mUploadResult = mUploadResult;
    }

    public String getmUploadTime() {
        return mUploadTime;
    }

    public void setmUploadTime(String mUploadTime) {
        this.mUploadTime = mUploadTime;
    }

    public String getmUploadText() {
        return mUploadText;
    }

    public void setmUploadText(String mUploadText) {
        this.mUploadText = mUploadText;
    }

    public String getmAddress() {
        return mAddress;
    }

    public void setmAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public String getmPhotoNumber() {
        return mPhotoNumber;
    }

    public void setmPhotoNumber(String mPhotoNumber) {
        this.mPhotoNumber = mPhotoNumber;
    }

    public String getmVoiceNumber() {
        return mVoiceNumber;
    }

    public void setmVoiceNumber(String mVoiceNumber) {
        this.mVoiceNumber = mVoiceNumber;
    }

    public String getmEventID() {
        return mEventID;
    }

    public void setmEventID(String mEventID) {
        this.mEventID = mEventID;
    }

    @Override
    public String xml() {
        return null;
    }

}
