/*
 * Result holding the same six update strings as VersionInfo, but every accessor here uses the
 * m-prefixed name, getmVersionCode and getmFileUrl included. Values are stored unchanged and no
 * field is checked or parsed. The six-argument constructor takes update type, version code, file
 * URL, MD5, destination and file operation in that order, and because all six are Strings, swapped
 * arguments still compile.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IResult;

public class VersionUpdateResult implements IResult{

    private String mUpdateType;
    private String mVersionCode;
    private String mFileUrl;
    private String mMD5;
    private String mDestination;
    private String mFileOperation;

    public VersionUpdateResult() {}

    public VersionUpdateResult(String updateType, String versionCode, String fileUrl, String MD5, String destination, String fileOperation) {
        mUpdateType = updateType;
        mVersionCode = versionCode;
        mFileUrl = fileUrl;
        mMD5 = MD5;
        mDestination = destination;
        mFileOperation = fileOperation;
    }

    public String getmUpdateType() {
        return mUpdateType;
    }

    public void setmUpdateType(String mUpdateType) {
        this.mUpdateType = mUpdateType;
    }

    public String getmVersionCode() {
        return mVersionCode;
    }

    public void setmVersionCode(String mVersionCode) {
        this.mVersionCode = mVersionCode;
    }

    public String getmFileUrl() {
        return mFileUrl;
    }

    public void setmFileUrl(String mFileUrl) {
        this.mFileUrl = mFileUrl;
    }

    public String getmMD5() {
        return mMD5;
    }

    public void setmMD5(String mMD5) {
        this.mMD5 = mMD5;
    }

    public String getmDestination() {
        return mDestination;
    }

    public void setmDestination(String mDestination) {
        this.mDestination = mDestination;
    }

    public String getmFileOperation() {
        return mFileOperation;
    }

    public void setmFileOperation(String mFileOperation) {
        this.mFileOperation = mFileOperation;
    }
}
