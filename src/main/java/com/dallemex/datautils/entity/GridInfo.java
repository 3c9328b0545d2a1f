/*
 * Carries a keeper code and renders it through xml() as a GridKeepers request in XML. A null code
 * still produces the KeeperSN element, only empty, so the request always has the same shape.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

public class GridInfo implements IMerge {
    
    private String mKeeperSN;

    public String getKeeperSN() {
        return mKeeperSN;
    }

    public void setKeeperSN(String keeperSN) {
        this.mKeeperSN = keeperSN;
    }

    @Override
    public String xml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<Req type=\"GridKeepers\">\n");
        if (null != mKeeperSN) {
            sb.append("<KeeperSN>");
            sb.append(mKeeperSN);
            sb.append("</KeeperSN>\n");
        } else {
            sb.append("<KeeperSN></KeeperSN>\n");
        }
        sb.append("</Req>\n");
        return sb.toString();
    }
    
}
