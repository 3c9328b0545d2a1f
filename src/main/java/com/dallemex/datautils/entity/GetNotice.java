/*
 * Builds the GetNotice request XML with one escaped KeeperSN element, ending each line with a
 * newline.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

/**
 * 获取公告的请求实体类
 */
public class GetNotice implements IMerge {


    //    <Req type="GetNotice">
//    <KeeperSN>手机唯一编码</KeeperSN>
//    </Req>
    private String mKeeperSN;

    /**
     * Leaves mKeeperSN null, so xml() writes an empty KeeperSN element until setmKeeperSN is
     * called.
     */
    public GetNotice(){

    }

    public GetNotice(String mKeeperSN){
        this.mKeeperSN = mKeeperSN;
    }

    public String getmKeeperSN() {
        return mKeeperSN;
    }

    public void setmKeeperSN(String mKeeperSN) {
        this.mKeeperSN = mKeeperSN;
    }

    @Override
    public String xml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<Req type=\"GetNotice\">\n");
        if (mKeeperSN != null) {
            sb.append("<KeeperSN>").append(escapeXml(mKeeperSN)).append("</KeeperSN>\n");
        } else {
            sb.append("<KeeperSN>").append("</KeeperSN>\n");
        }
        sb.append("</Req>\n");
        return sb.toString();
    }

    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // Ampersand is replaced before the other characters so entities it creates elsewhere are
        // not doubled.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
