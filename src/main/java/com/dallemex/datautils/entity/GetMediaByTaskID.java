/*
 * Holds a task id, keeper, media type and event id, but its GetMediaByTaskID request XML carries
 * only the TaskID element, escaped, or empty when the id is null. Each element sits on its own
 * line.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

public class GetMediaByTaskID implements IMerge {
    private String mTaskID;
    private String mKeeperSN;
    private MediaType mediaType;
    private String eventId;

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType type) {
        this.mediaType = type;
    }

    /**
     * xml() does not read these values; they are only stored and returned through the accessors.
     */
    public enum MediaType {
        REPORT_FAIL,REPORT_SUCCESS, DOWNLOAD, ALL
    }

    public String getmTaskID() {
        return mTaskID;
    }

    public void setmTaskID(String mTaskID) {
        this.mTaskID = mTaskID;
    }

    public String getmKeeperSN() {
        return mKeeperSN;
    }

    public void setmKeeperSN(String mKeeperSN) {
        this.mKeeperSN = mKeeperSN;
    }

    public String getmEventID() {
        return eventId;
    }

    public void setmEventID(String eventId) {
        this.eventId = eventId;
    }

    public GetMediaByTaskID() {
        mTaskID=null;
        mKeeperSN=null;
        // ALL is the default only for this constructor.
        mediaType=MediaType.ALL;
    }

    public GetMediaByTaskID(String mTaskID) {
        // This constructor leaves mediaType null, so getMediaType returns null unless setMediaType
        // runs; a switch on that value would throw NullPointerException.
        this.mTaskID = mTaskID;
    }

    @Override
    public String xml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<Req type=\"GetMediaByTaskID\">\n");
        if (mTaskID != null) {
            sb.append("<TaskID>").append(escapeXml(mTaskID)).append("</TaskID>\n");
        }
        else {
            sb.append("<TaskID>").append("</TaskID>\n");
        }
        sb.append("</Req>\n");
        return sb.toString();
    }

    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
