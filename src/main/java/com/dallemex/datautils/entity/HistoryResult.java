/*
 * Holds one history record. Identifiers and codes are strings, coordinates are doubles, and type,
 * result, media counts and the upload flag are ints. Every member is a plain getter or setter with
 * no validation, so unset strings stay null and unset numbers stay 0. The public NOTUPLOADFLAG
 * constant and the notUploadNumber counter sit beside the record fields, but nothing in this class
 * ties them to mUploadFlag.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IResult;

public class HistoryResult implements IResult{
    
    /**
     * A public string constant. No member of this class reads it.
     */
    public static final String NOTUPLOADFLAG = "not_upload_flag";
    
    private String mTaskID;// 任务ID
    private String mKeeperSN;// 抄表人员编码
    private String mPartSN;// 抄表记录数
    private String mBCCODE;// 所属部门
    private String mSCCODE;// 所属分区编码
    /**
     * Doubles default to 0.0, so by value alone an unset position cannot be told apart from a real
     * 0,0 coordinate.
     */
    private double mCoordX;// 经度
    private double mCoordY;// 纬度
    private String mUploadTime;// 创建时间
    /**
     * These int codes default to 0 when unset. No range is enforced, so the setters store any int,
     * including negatives.
     */
    private int mUploadType;// 上报类型
    private int mInfoTypeID;// 信息类型
    private int mUploadResult;// 上报结果
    private String mUploadText;// 上报内容
    private String mAddress;// 上报地址
    private String mEventID;// 事件ID
    private String mDelayTime;         // 上报延时时间
    private String mExtendedInfo;      // 上报扩展数据
    private String zcCode;          //zcCode:漏损区域编码
    private int mPhotoNumber;// 图片数量
    private int mVoiceNumber;// 语音数量
    /**
     * An int flag with no constants for its values defined here. It defaults to 0.
     */
    private int mUploadFlag;          // 是否上报flag

    /**
     * A separate count, not linked in this class to mUploadFlag or NOTUPLOADFLAG. It defaults to 0
     * and accepts any int.
     */
    private int notUploadNumber;

    public String getZcCode() {
        return zcCode;
    }

    public void setZcCode(String zcCode) {
        this.zcCode = zcCode;
    }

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

    public String getmEventID() {
        return mEventID;
    }

    public void setmEventID(String mEventID) {
        this.mEventID = mEventID;
    }

    public String getmDelayTime() {
        return mDelayTime;
    }

    public void setmDelayTime(String mDelayTime) {
        this.mDelayTime = mDelayTime;
    }

    public String getmExtendedInfo() {
        return mExtendedInfo;
    }

    public void setmExtendedInfo(String mExtendedInfo) {
        this.mExtendedInfo = mExtendedInfo;
    }

    public int getmUploadType() {
        return mUploadType;
    }

    public void setmUploadType(int mUploadType) {
        this.mUploadType = mUploadType;
    }

    public int getmInfoTypeID() {
        return mInfoTypeID;
    }

    public void setmInfoTypeID(int mInfoTypeID) {
        this.mInfoTypeID = mInfoTypeID;
    }

    public double getmCoordX() {
        return mCoordX;
    }

    public void setmCoordX(double mCoordX) {
        this.mCoordX = mCoordX;
    }

    public double getmCoordY() {
        return mCoordY;
    }

    public void setmCoordY(double mCoordY) {
        this.mCoordY = mCoordY;
    }

    public int getmUploadResult() {
        return mUploadResult;
    }

    public void setmUploadResult(int mUploadResult) {
        this.mUploadResult = mUploadResult;
    }

    public int getmPhotoNumber() {
        return mPhotoNumber;
    }

    public void setmPhotoNumber(int mPhotoNumber) {
        this.mPhotoNumber = mPhotoNumber;
    }

    public int getmVoiceNumber() {
        return mVoiceNumber;
    }

    public void setmVoiceNumber(int mVoiceNumber) {
        this.mVoiceNumber = mVoiceNumber;
    }

    public int getmUploadFlag() {
        return mUploadFlag;
    }

    public void setmUploadFlag(int mUploadFlag) {
        this.mUploadFlag = mUploadFlag;
    }

    public void setNotUploadNumber(int notUploadNumber) {
        this.notUploadNumber = notUploadNumber;
    }

    public int getNotUploadNumber() {
        return notUploadNumber;
    }

}
