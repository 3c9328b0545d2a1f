/*
 * Builds an UploadLog request from the keeper SN, log file name, log content and two timestamps.
 * xml() writes five elements in fixed order, escaping each value through escapeXml and writing an
 * empty element for a null field. The file path is held for the caller but is never written into
 * the request.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

public class UploadLog implements IMerge {
    /**
     * Every field starts null, so a fresh object serializes to five empty elements inside the Req
     * wrapper.
     */
    private String mKeeperSN = null;
    private String mLogFile = null;
    private String mLogContent = null;
    private String mCreateTime = null;
    private String mUploadTime = null;
    /**
     * Set and read only through its accessors; xml() does not include it.
     */
    private String mFilePath = null;

    public String getmKeeperSN() {
        return mKeeperSN;
    }

    public void setmKeeperSN(String mKeeperSN) {
        this.mKeeperSN = mKeeperSN;
    }

    public String getmLogFile() {
        return mLogFile;
    }

    public void setmLogFile(String mLogFile) {
        this.mLogFile = mLogFile;
    }

    public String getmLogContent() {
        return mLogContent;
    }

    public void setmLogContent(String mLogContent) {
        this.mLogContent = mLogContent;
    }

    public String getmCreateTime() {
        return mCreateTime;
    }

    public void setmCreateTime(String mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    public String getmUploadTime() {
        return mUploadTime;
    }

    public void setmUploadTime(String mUploadTime) {
        this.mUploadTime = mUploadTime;
    }

    public String getmFilePath() {
        return mFilePath;
    }

    public void setmFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    /**
     * Replaces &, < and > with entities and copies every other character, so "x > 1 & y" becomes
     * "x &gt; 1 &amp; y". It must receive non-null text, because null throws NullPointerException
     * at text.length().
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
     * Each null check guards escapeXml, which throws on null; an empty string passes the check and
     * yields the same empty element as null does.
     */
    @Override
    public String xml() {
        StringBuilder sb = new StringBuilder();

        sb.append("<Req type=\"UploadLog\">\n");

        if (mKeeperSN != null) {
            sb.append("<KeeperSN>");
            sb.append(escapeXml(mKeeperSN));
            sb.append("</KeeperSN>\n");
        } else {
            sb.append("<KeeperSN></KeeperSN>\n");
        }

        if (mLogFile != null) {
            sb.append("<LogFile>");
            sb.append(escapeXml(mLogFile));
            sb.append("</LogFile>\n");
        } else {
            sb.append("<LogFile></LogFile>\n");
        }

        // Log content is escaped character by character, so a line "a<b" goes out as "a&lt;b", and
        // the whole log is copied once more into the builder.
        if (mLogContent != null) {
            sb.append("<LogContent>");
            sb.append(escapeXml(mLogContent));
            sb.append("</LogContent>\n");
        } else {
            sb.append("<LogContent></LogContent>\n");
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

        sb.append("</Req>\n");

        return sb.toString();
    }
}
