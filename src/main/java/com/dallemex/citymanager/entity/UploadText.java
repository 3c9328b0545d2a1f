package com.dallemex.citymanager.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一条上报/任务记录：表单生成，或由历史记录、任务读回，经Intent("UPLOAD_TEXT")传递。
 * 与GetTaskResult同名的字段名相同，Gson可由任务的JSON直接读成本类。
 */
public class UploadText implements Parcelable {
    private String taskId;// 任务ID
    private String mEventID;// 事件ID
    private int mTaskType;// 任务类型(上报类型)
    private int mInfoType;// 信息类型
    private String mBCCODE;// 大类编码
    private String mSCCODE;// 小类编码
    private double mCoordX;// 经度
    private double mCoordY;// 纬度
    private String mTaskDescription;// 任务说明，多为"@"分隔的字段
    private String mTaskTime;// 任务时间/上报时间
    private String mPartSN;// 部件编号
    private String mEndTime;// 截止时间
    private String mAddress;// 地址
    private String solveStatues;// 处置状态
    private String feedbackWay;// 反馈方式
    private String uploadText;// 上报内容
    private String delayTime;// 延期时间
    private int uploadResult;// 上报结果
    private int uploadFalg;// 上传标志
    private int notUploadNumber;// 未上传的多媒体数
    private int mMediaFileCount;// 多媒体文件数
    private UploadTextExtendedInfo mUploadTextExtendedInfo;// 扩展信息

    public UploadText() {
    }

    protected UploadText(Parcel in) {
        taskId = in.readString();
        mEventID = in.readString();
        mTaskType = in.readInt();
        mInfoType = in.readInt();
        mBCCODE = in.readString();
        mSCCODE = in.readString();
        mCoordX = in.readDouble();
        mCoordY = in.readDouble();
        mTaskDescription = in.readString();
        mTaskTime = in.readString();
        mPartSN = in.readString();
        mEndTime = in.readString();
        mAddress = in.readString();
        solveStatues = in.readString();
        feedbackWay = in.readString();
        uploadText = in.readString();
        delayTime = in.readString();
        uploadResult = in.readInt();
        uploadFalg = in.readInt();
        notUploadNumber = in.readInt();
        mMediaFileCount = in.readInt();
        String info = in.readString();
        mUploadTextExtendedInfo = info == null ? null : UploadTextExtendedInfo.fromString(info);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeString(mEventID);
        dest.writeInt(mTaskType);
        dest.writeInt(mInfoType);
        dest.writeString(mBCCODE);
        dest.writeString(mSCCODE);
        dest.writeDouble(mCoordX);
        dest.writeDouble(mCoordY);
        dest.writeString(mTaskDescription);
        dest.writeString(mTaskTime);
        dest.writeString(mPartSN);
        dest.writeString(mEndTime);
        dest.writeString(mAddress);
        dest.writeString(solveStatues);
        dest.writeString(feedbackWay);
        dest.writeString(uploadText);
        dest.writeString(delayTime);
        dest.writeInt(uploadResult);
        dest.writeInt(uploadFalg);
        dest.writeInt(notUploadNumber);
        dest.writeInt(mMediaFileCount);
        dest.writeString(mUploadTextExtendedInfo == null ? null : mUploadTextExtendedInfo.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UploadText> CREATOR = new Creator<UploadText>() {
        @Override
        public UploadText createFromParcel(Parcel in) {
            return new UploadText(in);
        }

        @Override
        public UploadText[] newArray(int size) {
            return new UploadText[size];
        }
    };

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getmEventID() {
        return mEventID;
    }

    public void setmEventID(String mEventID) {
        this.mEventID = mEventID;
    }

    public int getmTaskType() {
        return mTaskType;
    }

    public void setmTaskType(int mTaskType) {
        this.mTaskType = mTaskType;
    }

    public int getmInfoType() {
        return mInfoType;
    }

    public void setmInfoType(int mInfoType) {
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

    public String getEndTime() {
        return mEndTime;
    }

    public String getmAddress() {
        return mAddress;
    }

    public void setmAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public String getSolveStatues() {
        return solveStatues;
    }

    public String getFeedbackWay() {
        return feedbackWay;
    }

    public String getUploadText() {
        return uploadText;
    }

    public void setUploadText(String uploadText) {
        this.uploadText = uploadText;
    }

    public String getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(String delayTime) {
        this.delayTime = delayTime;
    }

    public int getUploadResult() {
        return uploadResult;
    }

    public void setUploadResult(int uploadResult) {
        this.uploadResult = uploadResult;
    }

    public int getUploadFalg() {
        return uploadFalg;
    }

    public void setUploadFalg(int uploadFalg) {
        this.uploadFalg = uploadFalg;
    }

    public int getNotUploadNumber() {
        return notUploadNumber;
    }

    public void setNotUploadNumber(int notUploadNumber) {
        this.notUploadNumber = notUploadNumber;
    }

    public int getmMediaFileCount() {
        return mMediaFileCount;
    }

    public void setmMediaFileCount(int mMediaFileCount) {
        this.mMediaFileCount = mMediaFileCount;
    }

    public UploadTextExtendedInfo getmUploadTextExtendedInfo() {
        return mUploadTextExtendedInfo;
    }

    public void setmUploadTextExtendedInfo(UploadTextExtendedInfo mUploadTextExtendedInfo) {
        this.mUploadTextExtendedInfo = mUploadTextExtendedInfo;
    }
}
