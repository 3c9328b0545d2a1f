/*
 * Builds an UpdatePwd request from a keeper SN, the current password and the new one. Each field
 * goes into its own element in that order, escaped by escapeXml, and a null field becomes an empty
 * element rather than an error. Escaping covers only &, < and >; quotes pass through, which XML
 * permits inside element text.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

public class UpdatePwdInfo implements IMerge {
    private String mKeeperSN;
    private String mPassword;
    private String mNewPassword;

    public UpdatePwdInfo() {
    }

    public String getKeeperSN() {
        return mKeeperSN;
    }

    public void setKeeperSN(String mKeeperSN) {
        this.mKeeperSN = mKeeperSN;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public String getNewPassword() {
        return mNewPassword;
    }

    public void setNewPassword(String mNewPassword) {
        this.mNewPassword = mNewPassword;
    }

    /**
     * Replaces &, < and > with entities and copies every other character, so "a<b&c" becomes
     * "a&lt;b&amp;c". Only called with non-null text, because null would throw
     * NullPointerException at text.length().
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
     * The null checks are what keep escapeXml from receiving null; dropping one would turn an
     * unset field into a NullPointerException.
     */
    @Override
    public String xml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<Req type=\"UpdatePwd\">\n");

        if (mKeeperSN != null) {
            sb.append("<KeeperSN>");
            sb.append(escapeXml(mKeeperSN));
            sb.append("</KeeperSN>\n");
        } else {
            sb.append("<KeeperSN></KeeperSN>\n");
        }

        // Passwords are written as given apart from escaping, so "p<1" goes out as
        // <Pwd>p&lt;1</Pwd>.
        if (mPassword != null) {
            sb.append("<Pwd>");
            sb.append(escapeXml(mPassword));
            sb.append("</Pwd>\n");
        } else {
            sb.append("<Pwd></Pwd>\n");
        }

        if (mNewPassword != null) {
            sb.append("<NewPwd>");
            sb.append(escapeXml(mNewPassword));
            sb.append("</NewPwd>\n");
        } else {
            sb.append("<NewPwd></NewPwd>\n");
        }

        sb.append("</Req>\n");

        return sb.toString();
    }
}
