/*
 * Holds one I_MSGID with an S_PRODUCTER and an S_EXTENDEDINFO string, with plain getters and
 * setters.
 */
package com.dallemex.dataprovider.entity;

/**
 * 消息接收
 * 
 */
public class Cm_Notice {

    private int I_MSGID;
    private String S_PRODUCTER;
    private String S_EXTENDEDINFO;

    public Cm_Notice() {
    }

    /**
     * Copies all three values, whereas the empty constructor leaves the id at 0 and both strings
     * null.
     */
    public Cm_Notice(int I_MSGID, String S_PRODUCTER, String S_EXTENDEDINFO) {
        this.I_MSGID = I_MSGID;
        this.S_PRODUCTER = S_PRODUCTER;
        this.S_EXTENDEDINFO = S_EXTENDEDINFO;
    }

    public int getI_MSGID() {
        return I_MSGID;
    }

    public void setI_MSGID(int values) {
        I_MSGID = values;
    }

    public String getS_PRODUCTER() {
        return S_PRODUCTER;
    }

    public void setS_PRODUCTER(String values) {
        S_PRODUCTER = values;
    }

    public String getS_EXTENDEDINFO() {
        return S_EXTENDEDINFO;
    }

    public void setS_EXTENDEDINFO(String values) {
        S_EXTENDEDINFO = values;
    }

}
