package com.dallemex.datautils.entity;

import com.dallemex.datautils.IResult;

/**
 * 修改密码结果
 */
public class UpdatePwdResult implements IResult {
    private String mResult;
    private String mMessage;

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        this.mResult = result;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }
}
