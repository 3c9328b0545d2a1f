package com.dallemex.citymanager.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 类型、部件和地址的选择结果(SpinnerAddressFragment)
 */
public class SpinnerAddress implements Parcelable, Serializable {
    private double mLongitude;
    private double mLatitude;
    private int mProperty;
    private String mBigType;
    private String mSmallType;
    private String mAddress;
    private String mPartSN;
    private String mTaskID;

    public SpinnerAddress() {
    }

    protected SpinnerAddress(Parcel in) {
        mLongitude = in.readDouble();
        mLatitude = in.readDouble();
        mProperty = in.readInt();
        mBigType = in.readString();
        mSmallType = in.readString();
        mAddress = in.readString();
        mPartSN = in.readString();
        mTaskID = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mLongitude);
        dest.writeDouble(mLatitude);
        dest.writeInt(mProperty);
        dest.writeString(mBigType);
        dest.writeString(mSmallType);
        dest.writeString(mAddress);
        dest.writeString(mPartSN);
        dest.writeString(mTaskID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SpinnerAddress> CREATOR = new Creator<SpinnerAddress>() {
        @Override
        public SpinnerAddress createFromParcel(Parcel in) {
            return new SpinnerAddress(in);
        }

        @Override
        public SpinnerAddress[] newArray(int size) {
            return new SpinnerAddress[size];
        }
    };

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public int getProperty() {
        return mProperty;
    }

    public void setProperty(int property) {
        mProperty = property;
    }

    public String getBigType() {
        return mBigType;
    }

    public void setBigType(String bigType) {
        mBigType = bigType;
    }

    public String getSmallType() {
        return mSmallType;
    }

    public void setSmallType(String smallType) {
        mSmallType = smallType;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getPartSN() {
        return mPartSN;
    }

    public void setPartSN(String partSN) {
        mPartSN = partSN;
    }

    public String getTaskID() {
        return mTaskID;
    }

    public void setTaskID(String taskID) {
        mTaskID = taskID;
    }
}
