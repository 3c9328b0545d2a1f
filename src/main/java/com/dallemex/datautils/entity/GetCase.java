/*
 * Builds the Query request XML with KeeperSN, QueryType and KeyWord elements, one per line,
 * escaping each value that is present and writing an empty element for each absent one.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

/**
 * 对某个数据库案件的请求实例类
 */
public class GetCase implements IMerge {
    private String mKeeperSN;
    private String mQueryType;
    private String KeyWord;

    public String getmKeeperSN() {
        return mKeeperSN;
    }

    public void setmKeeperSN(String mKeeperSN) {
        this.mKeeperSN = mKeeperSN;
    }

    public String getmQueryType() {
        return mQueryType;
    }

    public void setmQueryType(String mQueryType) {
        this.mQueryType = mQueryType;
    }

    public String getKeyWord() {
        return KeyWord;
    }

    public void setKeyWord(String keyWord) {
        KeyWord = keyWord;
    }

    @Override
    public String xml() {
        StringBuilder sb=new StringBuilder();
        sb.append("<Req type=\"Query\">\n");
        // QueryType depends on mKeeperSN: with a null keeper both elements come out empty even if
        // mQueryType is set, e.g. keeper null and type "1" give <QueryType></QueryType>.
        if(mKeeperSN!=null) {
            sb.append("<KeeperSN>").append(escapeXml(mKeeperSN)).append("</KeeperSN>\n");
            sb.append("<QueryType>").append(mQueryType!=null ? escapeXml(mQueryType) : "").append("</QueryType>\n");
        }
        else {
            sb.append("<KeeperSN>").append("</KeeperSN>\n");
            sb.append("<QueryType>").append("</QueryType>\n");
        }
        // KeyWord is checked on its own, so it is written whether or not the keeper is present.
        if(KeyWord!=null) {
            sb.append("<KeyWord>").append(escapeXml(KeyWord)).append("</KeyWord>\n");
        }
        else {
            sb.append("<KeyWord>").append("</KeyWord>\n");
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
