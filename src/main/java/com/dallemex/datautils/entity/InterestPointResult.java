package com.dallemex.datautils.entity;

import com.dallemex.datautils.IResult;

/**
 * 本地保存的兴趣点
 */
public class InterestPointResult implements IResult {
    private String mKeeperSN;
    private String mName;
    private String mAddress;
    private Double mLongitude;
    private Double mLatitude;
    private String mExtendedInfo;

    public InterestPointResult() {
    }

    public InterestPointResult(String keeperSN, String name, String address,
            double longitude, double latitude, String extendedInfo) {
        mKeeperSN = keeperSN;
        mName = name;
        mAddress = address;
        mLongitude = longitude;
        mLatitude = latitude;
        mExtendedInfo = extendedInfo;
    }

    public void setKeeperSN(String keeperSN) {
        this.mKeeperSN = keeperSN;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(Double longitude) {
        this.mLongitude = longitude;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(Double latitude) {
        this.mLatitude = latitude;
    }

    public String getExtendedInfo() {
        return mExtendedInfo;
    }

    public void setExtendedInfo(String extendedInfo) {
        this.mExtendedInfo = extendedInfo;
    }
}
