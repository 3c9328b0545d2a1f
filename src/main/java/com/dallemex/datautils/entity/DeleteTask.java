package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

/**
 * 删除本地任务的条件, 只在本地使用, xml()为null
 */
public class DeleteTask implements IMerge {
    private String mKeepSn;
    private String mTaskID;
    private String mEventId;

    public DeleteTask(String keepSn, String taskID, String eventId) {
        this.mKeepSn = keepSn;
        this.mTaskID = taskID;
        this.mEventId = eventId;
    }

    public String getKeepSn() {
        return mKeepSn;
    }

    public String getTaskID() {
        return mTaskID;
    }

    public String getEventId() {
        return mEventId;
    }

    @Override
    public String xml() {
        return null;
    }
}
