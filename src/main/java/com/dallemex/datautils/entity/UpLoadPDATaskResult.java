package com.dallemex.datautils.entity;

import com.dallemex.datautils.IResult;

/**
 * 被叫任务上报结果
 */
public class UpLoadPDATaskResult implements IResult {
    private String mResult;
    private String mError;
    private String mLockUser;

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        this.mResult = result;
    }

    public String getError() {
        return mError;
    }

    public void setError(String error) {
        this.mError = error;
    }

    public void setLockUser(String lockUser) {
        this.mLockUser = lockUser;
    }
}
