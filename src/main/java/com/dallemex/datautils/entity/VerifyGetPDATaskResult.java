/*
 * Result holding one verification string, supplied either by the one-argument constructor or by
 * setVerifyResult; the no-argument constructor leaves it null.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IResult;

public class VerifyGetPDATaskResult implements IResult {

    private String VerifyResult;

    public VerifyGetPDATaskResult() {
    }

    public VerifyGetPDATaskResult(String verifyResult) {
        VerifyResult = verifyResult;
    }

    public String getVerifyResult() {
        return VerifyResult;
    }

    public void setVerifyResult(String verifyResult) {
        VerifyResult = verifyResult;
    }
}
