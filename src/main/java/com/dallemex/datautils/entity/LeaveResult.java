/*
 * Wraps one result string behind a getter and setter that store and return it unchanged, including
 * null.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IResult;

public class LeaveResult implements IResult{
    
    private String mResult;

    public String getResult() {
        return mResult;
    }

    public void setResult(String mResult) {
        this.mResult = mResult;
    }

}
