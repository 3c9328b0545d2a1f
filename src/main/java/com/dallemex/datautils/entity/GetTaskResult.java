/*
 * Holds one task record as a flat object and fills it from a LocalTask through the nested Builder.
 * The Builder reads each LocalTask getter once and passes the value to the matching setter on a
 * new instance. It then sizes the media list from the stored media count. The media list and the
 * extended-info unit are created with each instance, so both are non-null before any setter runs.
 * All other members are plain accessors with no checks, so null strings and any int or double
 * value pass through unchanged.
 */
package com.dallemex.datautils.entity;

import com.dallemex.dataprovider.entity.LocalTask;
import com.dallemex.datautils.IResult;

import java.util.ArrayList;
import java.util.List;

public class GetTaskResult implements IResult {

    private String taskId;// 任务ID
    private String mEventID;// 事件ID
    private int mTaskType;// 任务类型
    private int mInfoType;// 记录信息类型
    private String mBCCODE;// 处理部门编码
    private String mSCCODE;// 供水分区编码
    private double mCoordX;// 经度
    private double mCoordY;// 纬度
    private String mTaskDescription;// 任务说明/备注/事件說明
    private String mTaskTime;// 任务时间/事件时间/推送时间/抄表时间
    private String mPartSN;// 本次抄表时间/小票号
    private String mEndTime;// 上次抄表时间/发起时间
    private String mAddress;// 用户地址
    /**
     * Each instance starts with its own empty list. setMediaFiles replaces the reference rather
     * than copying it, so the caller's list becomes shared. Passing null makes getMediaFiles
     * return null.
     */
    private List<MediaFile> mMediaFiles = new ArrayList<MediaFile>();// 多媒体文件
    /**
     * Created with the instance and has no setter, so getmTaskExtendedInfo always returns this
     * same non-null object. The Builder leaves it in its default state.
     */
    private TaskExtendedInfo mTaskExtendedInfo = new TaskExtendedInfo();// 扩展数据单元
    
    private String lockUser;//锁定的网格员编码
    private String taskState;
    private String solveStatues;
    private String feedbackWay;
    private String sendInfo;
    private String taskInfo;
    /**
     * Boxed Boolean, so it can hold null as well as true or false. Unboxing it to a boolean
     * without a null check throws.
     */
    private Boolean taskRead;
    
    public List<MediaFile> getMediaFiles() {
        return mMediaFiles;
    }
    
    public void setMediaFiles(List<MediaFile> mediaFiles){
    	this.mMediaFiles = mediaFiles;
    }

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

    public String getmEndTime() {
        return mEndTime;
    }

    public void setmEndTime(String mEndTime) {
        this.mEndTime = mEndTime;
    }

    public String getmAddress() {
        return mAddress;
    }

    public void setmAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public TaskExtendedInfo getmTaskExtendedInfo() {
        return mTaskExtendedInfo;
    }
    
    /**
     * Keeps the given LocalTask and reads it only when build runs, so changes made to the task
     * between construction and build show up in the result. A null LocalTask is accepted here but
     * makes build throw NullPointerException on its first getter call.
     */
    public static class Builder {

        private final LocalTask mLocalTask;

        public Builder(LocalTask localTask) {
            mLocalTask = localTask;
        }

        /**
         * Each call creates a new GetTaskResult, so calling build twice gives two independent
         * results with separate media lists.
         */
        public GetTaskResult build() {
            GetTaskResult task = new GetTaskResult();
            task.setTaskId(mLocalTask.getTaskId());
            task.setmEventID(mLocalTask.getEventId());
            task.setmTaskType(mLocalTask.getTaskType());
            task.setmInfoType(mLocalTask.getI_INFOTYPE());
            task.setmBCCODE(mLocalTask.getS_BCCODE());
            task.setmSCCODE(mLocalTask.getS_SCCODE());
            task.setmCoordX(mLocalTask.getD_COORDX());
            task.setmCoordY(mLocalTask.getD_COORDY());
            task.setmTaskDescription(mLocalTask.getTaskDescription());
            task.setmTaskTime(mLocalTask.getS_TASKTIME());
            task.setmPartSN(mLocalTask.getS_PARTSN());
            task.setmEndTime(mLocalTask.getS_ENDTIME());
            task.setmAddress(mLocalTask.getS_ADDRESS());
            // The fields from here on use setters declared after the Builder. Like the fields
            // above, they are copied as-is with no defaults, so nulls from the LocalTask stay
            // null.
            task.setLockUser(mLocalTask.getLockUser());
            task.setTaskState(mLocalTask.getTaskState());
            task.setSolveStatues(mLocalTask.getSolveStatues());
            task.setFeedbackWay(mLocalTask.getFeedbackWay());
            task.setSendInfo(mLocalTask.getSendInfo());
            task.setTaskInfo(mLocalTask.getTaskInfo());
            task.setTaskRead(mLocalTask.getTaskRead());

            // 多媒体文件个数
            int mediaCount = mLocalTask.getI_MEDIACOUNT();
            // Example: a count of 3 appends three default MediaFile objects, giving a list of size
            // 3. A count of 0, or a negative count, skips the loop and leaves the list empty.
            for (int i = 0; i < mediaCount; i++) {
                MediaFile file = new MediaFile();
                task.getMediaFiles().add(file);
            }


            return task;
        }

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

	/**
	 * Returns the stored box as-is. It is null unless setTaskRead or the Builder supplied a value.
	 */
	public Boolean getTaskRead() {
		return taskRead;
	}

	public void setTaskRead(Boolean taskRead) {
		this.taskRead = taskRead;
	}

}
