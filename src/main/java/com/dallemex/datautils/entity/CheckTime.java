/*
 * Builds the one-line CheckTime request XML around the keeperSN value, writing an empty KeeperSN
 * element when that value is null, and ends the document with a newline.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

/**
 * 手机与服务器端时间同步请求实体类
 * 
 */

public class CheckTime implements IMerge {

    private String keeperSN;

    public String getKeeperSN() {
        return keeperSN;
    }

    public void setKeeperSN(String keeperSN) {
        this.keeperSN = keeperSN;
    }

    @Override
    public String xml() {
        StringBuilder builder = new StringBuilder();
        builder.append("<Req type=\"CheckTime\">");
        if (keeperSN != null) {
            builder.append("<KeeperSN>").append(escapeXml(keeperSN)).append("</KeeperSN>");
        }
        else {
            builder.append("<KeeperSN>").append("</KeeperSN>");
        }
        builder.append("</Req>\n");
        return builder.toString();
    }

    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // Ampersand is replaced first so the entities added by later replacements are not escaped
        // again; e.g. "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
