/*
 * Builds the KeeperExtendedInfo request XML on one line with no trailing newline, using the keeper
 * value given at construction or set later; a null value yields an empty KeeperSN element.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

public class GetEnterprise implements IMerge {
    private String mKeeperSN;

    public GetEnterprise(String keeperSN) {
        this.mKeeperSN = keeperSN;
    }

    public String getKeeperSN() {
        return mKeeperSN;
    }

    public void setKeeperSN(String keeperSN) {
        this.mKeeperSN = keeperSN;
    }


    @Override
    public String xml() {
        StringBuilder builder = new StringBuilder();
        builder.append("<Req type=\"KeeperExtendedInfo\">");
        if (mKeeperSN != null) {
            builder.append("<KeeperSN>").append(escapeXml(mKeeperSN)).append("</KeeperSN>");
        } else {
            builder.append("<KeeperSN>").append("</KeeperSN>");
        }
        builder.append("</Req>");
        return builder.toString();
    }

    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // Replaces the five XML special characters, ampersand first so later entities stay intact;
        // null returns null.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
