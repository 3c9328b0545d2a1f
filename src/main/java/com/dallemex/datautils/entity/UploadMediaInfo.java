/*
 * Carries media upload metadata and writes it as an UploadMediaAsync request. xml() emits the
 * upload type as a number, then six string fields in fixed order: media file, task ID, media
 * content, create time, upload time and event ID, each escaped through escapeXml or written empty
 * when null. Keeper SN, file name, file path and number are held for the caller only and never
 * written. Several setters are named unlike their getters, such as setMediaFile against
 * getmMediaFile.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

public class UploadMediaInfo implements IMerge {
    private String mTaskID = null;
    /**
     * A primitive, so an unset type goes out as <UploadType>0</UploadType>.
     */
    private int mUploadType;
    private String mMediaFile = null;
    private String mMediaContent = null;
    private String mCreateTime = null;
    private String mUploadTime = null;

    /**
     * Not part of the request; only its accessors use it.
     */
    private int number;


    /**
     * This field and the next two are never written by xml(); only mEventId below is sent.
     */
    private String mFileName = null;
    private String mFilePath = null;
    private String mKeeperSN = null;
    private String mEventId;

    public int getUploadType() {
        return mUploadType;
    }

    public void setUploadType(int uploadType) {
        this.mUploadType = uploadType;
    }

    public String getmMediaFile() {
        return mMediaFile;
    }

    public void setMediaFile(String mediaFile) {
        this.mMediaFile = mediaFile;
    }

    public String getTaskID() {
        return mTaskID;
    }

    public void setTaskID(String taskID) {
        this.mTaskID = taskID;
    }

    public String getmMediaContent() {
        return mMediaContent;
    }

    public void setMediaContent(String mediaContent) {
        this.mMediaContent = mediaContent;
    }

    public String getmCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String createTime) {
        this.mCreateTime = createTime;
    }

    public String getUploadTime() {
        return mUploadTime;
    }

    public void setmUploadTime(String uploadTime) {
        this.mUploadTime = uploadTime;
    }

    public String getKeeperSN() {
        return mKeeperSN;
    }

    public void setKeeperSN(String keeperSN) {
        this.mKeeperSN = keeperSN;
    }

    public String getmFileName() {
        return mFileName;
    }

    public void setmFileName(String fileName) {
        this.mFileName = fileName;
    }

    public String getmFilePath() {
        return mFilePath;
    }

    public void setmFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getmEventId() {
        return mEventId;
    }

    public void setEventId(String eventId) {
        this.mEventId = eventId;
    }

    /**
     * Replaces &, < and > with entities and copies every other character, so "1<2" becomes
     * "1&lt;2". Only called with non-null text; null throws NullPointerException at text.length().
     */
    private static String escapeXml(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Upload type is appended unconditionally because an int cannot be null; every string field
     * after it is null-checked first, since escapeXml throws on null.
     */
    @Override
    public String xml() {
        StringBuilder sb = new StringBuilder();

        sb.append("<Req type=\"UploadMediaAsync\">\n");

        sb.append("<UploadType>");
        sb.append(mUploadType);
        sb.append("</UploadType>\n");

        if (mMediaFile != null) {
            sb.append("<MediaFile>");
            sb.append(escapeXml(mMediaFile));
            sb.append("</MediaFile>\n");
        } else {
            sb.append("<MediaFile></MediaFile>\n");
        }

        if (mTaskID != null) {
            sb.append("<TaskID>");
            sb.append(escapeXml(mTaskID));
            sb.append("</TaskID>\n");
        } else {
            sb.append("<TaskID></TaskID>\n");
        }

        // Content is escaped, so "<b>" is sent as "&lt;b&gt;".
        if (mMediaContent != null) {
            sb.append("<MediaContent>");
            sb.append(escapeXml(mMediaContent));
            sb.append("</MediaContent>\n");
        } else {
            sb.append("<MediaContent></MediaContent>\n");
        }

        if (mCreateTime != null) {
            sb.append("<CreateTime>");
            sb.append(escapeXml(mCreateTime));
            sb.append("</CreateTime>\n");
        } else {
            sb.append("<CreateTime></CreateTime>\n");
        }

        if (mUploadTime != null) {
            sb.append("<UploadTime>");
            sb.append(escapeXml(mUploadTime));
            sb.append("</UploadTime>\n");
        } else {
            sb.append("<UploadTime></UploadTime>\n");
        }

        // The element is spelt EventId here, unlike EventID in the task request, and a new_ prefix
        // gets no special handling, so any set ID is sent.
        if (mEventId != null) {
            sb.append("<EventId>");
            sb.append(escapeXml(mEventId));
            sb.append("</EventId>\n");
        } else {
            sb.append("<EventId></EventId>\n");
        }

        sb.append("</Req>\n");

        return sb.toString();
    }
}
