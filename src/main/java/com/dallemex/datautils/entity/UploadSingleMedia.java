package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

/**
 * 查询单条上报记录或多媒体是否还待上传的条件, 只在本地使用, xml()为null
 */
public class UploadSingleMedia implements IMerge {
    private String mTaskId;
    private String mEventId;
    private String mName;
    private int mUploadFlag;

    public UploadSingleMedia(String taskId, String eventId, String name, int uploadFlag) {
        this.mTaskId = taskId;
        this.mEventId = eventId;
        this.mName = name;
        this.mUploadFlag = uploadFlag;
    }

    public String getTaskId() {
        return mTaskId;
    }

    public String getEventId() {
        return mEventId;
    }

    public String getName() {
        return mName;
    }

    public int getUploadFlag() {
        return mUploadFlag;
    }

    @Override
    public String xml() {
        return null;
    }
}
