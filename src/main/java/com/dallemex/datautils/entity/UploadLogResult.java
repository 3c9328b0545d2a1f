/*
 * Holds one result string from a log upload reply; it stays null until a caller sets it.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IResult;

public class UploadLogResult implements IResult {
    private String mUploadLogResult = null;

    public String getmUploadLogResult() {
        return mUploadLogResult;
    }

    public void setmUploadLogResult(String mUploadLogResult) {
        this.mUploadLogResult = mUploadLogResult;
    }
}
