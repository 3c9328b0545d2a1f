/*
 * Builds a "VerifyGetTask" XML request from an event ID and a keeper serial, writing an empty
 * element for each null value. The three-argument constructor also stores a task ID, which can be
 * read and set but is not written by xml().
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

public class VerifyGetTask implements IMerge
{
    private String mEventID;
    private String mKeeperSN;
    private String mTaskID;

    public VerifyGetTask() {
    }

    public VerifyGetTask(String mEventID, String mKeeperSN,String mTaskID ) {
        this.mEventID = mEventID;
        this.mKeeperSN = mKeeperSN;
        this.mTaskID=mTaskID;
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

    /**
     * Writes EventID and then KeeperSN, appending values without escaping. For example, a null
     * event and keeper "K1" give "<EventID></EventID>" followed by "<KeeperSN>K1</KeeperSN>".
     */
    @Override
    public String xml()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("<Req type=\"VerifyGetTask\">\n");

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
