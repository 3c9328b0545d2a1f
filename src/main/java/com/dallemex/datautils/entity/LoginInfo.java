/*
 * Holds a keeper code, a password and a version string, and turns them into a Login request in
 * XML. xml() writes the three fields plus a fixed APPKEY element. Each non-null value passes
 * through the private escapeXml helper first. Both constructors only store values; the no-argument
 * one leaves all three fields null, which xml() renders as empty elements.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

public class LoginInfo implements IMerge {
    
    private String mKeeperSN;
    private String mPassword;
    private String mVersionCode;
    
    public LoginInfo() {
        
    }
    
    public LoginInfo(String keeperSN, String password, String versionCode) {
        mKeeperSN = keeperSN;
        mPassword = password;
        mVersionCode = versionCode;
    }

    public String getKeeperSN() {
        return mKeeperSN;
    }

    public void setKeeperSN(String keeperSN) {
        this.mKeeperSN = keeperSN;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }
    
    public String getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(String versionCode) {
        this.mVersionCode = versionCode;
    }

    /**
     * Writes elements in a fixed order, with null fields as empty elements. Values, including the
     * password, are appended with XML markup characters escaped.
     */
    @Override
    public String xml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<Req type=\"Login\">\n");
        if (null != mKeeperSN) {
            sb.append("<KeeperSN>");
            sb.append(escapeXml(mKeeperSN));
            sb.append("</KeeperSN>\n");
        } else {
            sb.append("<KeeperSN></KeeperSN>\n");
        }
        if (null != mPassword) {
            sb.append("<Password>");
            sb.append(escapeXml(mPassword));
            sb.append("</Password>\n");
        } else {
            sb.append("<Password></Password>\n");
        }
        if (null != mVersionCode) {
            sb.append("<VersionCode>");
            sb.append(escapeXml(mVersionCode));
            sb.append("</VersionCode>\n");
        } else {
            sb.append("<VersionCode></VersionCode>\n");
        }
        // APPKEY is written after the caller's fields on every call. Its content does not depend
        // on any field of this object.
        sb.append("<APPKEY>");
        sb.append("CityManager");
        sb.append("</APPKEY>\n");
        sb.append("</Req>\n");
        return sb.toString();
    }

    /**
     * Maps the five XML special characters to entities and copies every other char unchanged.
     * Example: a<b&c becomes a&lt;b&amp;c. The input must be non-null, and xml() checks each field
     * before calling. Working one char at a time means an ampersand produced by an entity is never
     * escaped again. The builder's starting capacity is the input length, the smallest the output
     * can be.
     */
    private static String escapeXml(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

}
