/*
 * Holds one S_KEEPERSN with a D_SignTime and an S_Commute string, with plain getters and setters.
 */
package com.dallemex.dataprovider.entity;

/**
 * 设置上下班签到时间
 * 
 */
public class CM_OnOffDuty {

    private String S_KEEPERSN;
    /**
     * A long, so the empty constructor leaves it at 0 rather than null.
     */
    private long D_SignTime;
    private String S_Commute;

    public CM_OnOffDuty() {
    }

    public CM_OnOffDuty(String S_KEEPERSN, long D_SignTime, String S_Commute) {
        this.S_KEEPERSN = S_KEEPERSN;
        this.D_SignTime = D_SignTime;
        this.S_Commute = S_Commute;
    }
    
    public String getS_KEEPERSN() {
        return S_KEEPERSN;
    }

    public void setS_KEEPERSN(String values) {
        S_KEEPERSN = values;
    }

    public long getD_SignTime() {
        return D_SignTime;
    }

    public void setD_SignTime(long values) {
        D_SignTime = values;
    }

    public String getS_Commute() {
        return S_Commute;
    }

    public void setS_Commute(String values) {
        S_Commute = values;
    }

}
