package com.dallemex.datautils.entity;

import com.dallemex.datautils.IResult;

/**
 * 服务器时间同步结果 (yyyy-MM-dd HH:mm:ss)
 */
public class CheckTimeResult implements IResult {
    private String mTime;

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        this.mTime = time;
    }
}
