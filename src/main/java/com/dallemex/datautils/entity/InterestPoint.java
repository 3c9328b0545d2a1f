/*
 * Describes one named location: a keeper code, a name and address, a longitude and latitude, an
 * Operation, and extra data as a string. The no-argument constructor gives null strings, zero
 * coordinates and Operation.NONE. The full constructor stores its arguments as given, including
 * null. Getters and setters pass values through unchanged.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

public class InterestPoint implements IMerge {

    /**
     * A public string constant. No member of this class reads it.
     */
    public static final String FAVOR = "favor";

    /**
     * NONE is what the no-argument constructor sets, so a fresh point carries no operation until
     * setOperation runs.
     */
    public static enum Operation {
        NONE, INSERT, UPDATE, SELECT, DELETE;
    }

    private String mKeeperSN;
    private String mName;
    private String mAddress;
    private double mLongitude;
    private double mLatitude;
    private Operation mOperation;
    private String mExtendedInfo;

    /**
     * These explicit values match Java's field defaults, except mOperation, which would otherwise
     * be null instead of NONE.
     */
    public InterestPoint() {
        mKeeperSN = null;
        mName = null;
        mAddress = null;
        mLongitude = 0;
        mLatitude = 0;
        mOperation = Operation.NONE;
        mExtendedInfo = null;
    }

    /**
     * Longitude comes before latitude. Both are doubles, so swapping them compiles without any
     * error.
     */
    public InterestPoint(String keeperSN, String name, String address,
            double longitude, double latitude, Operation operation,
            String extendedInfo) {
        mKeeperSN = keeperSN;
        mName = name;
        mAddress = address;
        mLongitude = longitude;
        mLatitude = latitude;
        mOperation = operation;
        mExtendedInfo = extendedInfo;
    }

    public String getKeeperSN() {
        return mKeeperSN;
    }

    public void setKeeperSN(String mKeeperSN) {
        this.mKeeperSN = mKeeperSN;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double mLongitude) {
        this.mLongitude = mLongitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public Operation getOperation() {
        return mOperation;
    }

    public void setOperation(Operation operation) {
        this.mOperation = operation;
    }

    public String getExtendedInfo() {
        return mExtendedInfo;
    }

    public void setExtendedInfo(String mExtendedInfo) {
        this.mExtendedInfo = mExtendedInfo;
    }

    @Override
    public String xml() {
        return null;
    }

}
