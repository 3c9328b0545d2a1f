/*
 * Carries a keeper code, a start time and an end time, and renders them through xml() as an
 * UploadLeave request in XML. Elements are written in a fixed order: KeeperSN, StartTime, EndTime.
 * A null field yields an empty element rather than being left out. The times are plain strings in
 * whatever format the caller set.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

public class LeaveInfo implements IMerge {
    
    private String mKeeperSN;
    private String mStartTime;
    private String mEndTime;

    public String getKeeperSN() {
        return mKeeperSN;
    }

    public void setKeeperSN(String keeperSN) {
        this.mKeeperSN = keeperSN;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String startTime) {
        this.mStartTime = startTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String endTime) {
        this.mEndTime = endTime;
    }

    @Override
    public String xml() {
        // Example: keeper A1 with a null end time gives the Req line, then KeeperSN holding A1,
        // then the StartTime element, then an empty EndTime element, then the closing Req. Each
        // one sits on its own line.
        StringBuilder sb = new StringBuilder();
        sb.append("<Req type=\"UploadLeave\">\n");
        if (null != mKeeperSN) {
            sb.append("<KeeperSN>");
            sb.append(mKeeperSN);
            sb.append("</KeeperSN>\n");
        } else {
            sb.append("<KeeperSN></KeeperSN>\n");
        }
        if (null != mStartTime) {
            sb.append("<StartTime>");
            sb.append(mStartTime);
            sb.append("</StartTime>\n");
        } else {
            sb.append("<StartTime></StartTime>\n");
        }
        if (null != mEndTime) {
            sb.append("<EndTime>");
            sb.append(mEndTime);
            sb.append("</EndTime>\n");
        } else {
            sb.append("<EndTime></EndTime>\n");
        }
        sb.append("</Req>\n");
        return sb.toString();
    }

}
