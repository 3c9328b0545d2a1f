/*
 * Builds an XML request of type "VerifyGetPDATask" from an event ID and a keeper serial, writing
 * empty elements for null values. The two-argument constructor leaves mTaskID null; the task ID
 * can be set and read but is not written by xml().
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

public class VerifyPDATask implements IMerge {

    private String mEventID;
    private String mKeeperSN;
    private String mTaskID;

    public VerifyPDATask() {
    }

    public VerifyPDATask(String mEventID, String mKeeperSN) {
        this.mEventID = mEventID;
        this.mKeeperSN = mKeeperSN;
    }

    public String getmEventID() {
        return mEventID;
    }

    public void setmEventID(String mEventID) {
        this.mEventID = mEventID;
    }

    public String getmKeeperSN() {
        return mKeeperSN;
    }

    public void setmKeeperSN(String mKeeperSN) {
        this.mKeeperSN = mKeeperSN;
    }

    public String getmTaskID() {
        return mTaskID;
    }

    public void setmTaskID(String mTaskID) {
        this.mTaskID = mTaskID;
    }

    @Override
    public String xml() {
        StringBuilder sb = new StringBuilder();

        // The request type string differs from the class name, so the receiving side sees
        // "VerifyGetPDATask".
        sb.append("<Req type=\"VerifyGetPDATask\">\n");

        if (mEventID != null) {
            sb.append("<EventID>").append(mEventID).append("</EventID>\n");
        } else {
            sb.append("<EventID></EventID>\n");
        }

        if (mKeeperSN != null) {
            sb.append("<KeeperSN>").append(mKeeperSN).append("</KeeperSN>\n");
        } else {
            sb.append("<KeeperSN></KeeperSN>\n");
        }

        sb.append("</Req>\n");

        return sb.toString();
    }

}
