/*
 * Result describing one update entry: update type, version code, file URL, MD5 checksum,
 * destination and file operation, all stored as plain strings exactly as given. The getter names
 * mix prefixed and unprefixed forms (getVersionCode and getFileUrl, but getmMD5), so callers have
 * to use them as written.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IResult;

public class VersionInfo implements IResult {

    private String mUpdateType;
    private String mVersionCode;
    private String mFileUrl;
    private String mMD5;
    private String mDestination;
    private String mFileOperation;

    public VersionInfo() {}

    /**
     * All six parameters are Strings, so two swapped arguments still compile; the order is type,
     * version code, URL, MD5, destination, operation.
     */
    public VersionInfo(String updateType, String versionCode, String fileUrl, String MD5, String destination, String fileOperation) {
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

    public String getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(String mVersionCode) {
        this.mVersionCode = mVersionCode;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    public void setFileUrl(String mFileUrl) {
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
