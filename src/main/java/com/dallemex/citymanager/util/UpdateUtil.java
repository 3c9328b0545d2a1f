package com.dallemex.citymanager.util;

/**
 * 一项待下载的更新(程序、配置或地图)
 */
public class UpdateUtil {
    private String mName;
    private String mUrl;
    private String mType;
    private String mVersionCode;
    private int mPriority;
    private int mUpdateInfo;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(String versionCode) {
        mVersionCode = versionCode;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    // 更新时进度框显示的文字资源id
    public int getUpdateInfo() {
        return mUpdateInfo;
    }

    public void setUpdateInfo(int updateInfo) {
        mUpdateInfo = updateInfo;
    }
}
