package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

/**
 * 本地任务数量的查询条件, 只在本地使用, xml()为null
 */
public class TaskCount implements IMerge {
    private String mKeeperSN;
    private long mEndTime;

    public String getmKeeperSN() {
        return mKeeperSN;
    }

    public void setmKeeperSN(String keeperSN) {
        this.mKeeperSN = keeperSN;
    }

    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    @Override
    public String xml() {
        return null;
    }
}
