/*
 * Holds one status record: a long id, S_KEEPERSN, two string coordinates, an int D_DATETIME and
 * extra information, with plain getters and setters.
 */
package com.dallemex.dataprovider.entity;

/**
 * 上报巡管员状态
 * 
 */
public class CM_Status {

    private long id;
    private String S_KEEPERSN;
    private String S_COORDX;
    private String S_COORDY;
    /**
     * D_DATETIME is an int, not a long, so it holds only values that fit in 32 bits.
     */
    private int D_DATETIME;
    private String S_EXTENDEDINFO;

    public CM_Status() {
    }

    /**
     * Sets only the id; every other field stays null or 0 until its setter is called.
     */
    public CM_Status(long id) {
        this.id = id;
    }

    public CM_Status(long id, String S_KEEPERSN, String S_COORDX, String S_COORDY, int D_DATETIME, String S_EXTENDEDINFO) {
        this.id = id;
        this.S_KEEPERSN = S_KEEPERSN;
        this.S_COORDX = S_COORDX;
        this.S_COORDY = S_COORDY;
        this.D_DATETIME = D_DATETIME;
        this.S_EXTENDEDINFO = S_EXTENDEDINFO;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getS_KEEPERSN() {
        return S_KEEPERSN;
    }

    public void setS_KEEPERSN(String values) {
        S_KEEPERSN = values;
    }

    public String getS_COORDX() {
        return S_COORDX;
    }

    public void setS_COORDX(String values) {
        S_COORDX = values;
    }

    public String getS_COORDY() {
        return S_COORDY;
    }

    public void setS_COORDY(String values) {
        S_COORDY = values;
    }

    public int getD_DATETIME() {
        return D_DATETIME;
    }

    public void setD_DATETIME(int values) {
        D_DATETIME = values;
    }

    public String getS_EXTENDEDINFO() {
        return S_EXTENDEDINFO;
    }

    public void setS_EXTENDEDINFO(String values) {
        S_EXTENDEDINFO = values;
    }

}
