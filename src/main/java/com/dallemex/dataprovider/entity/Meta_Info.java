/*
 * Holds version, producer and production-time metadata as plain Strings, set through either
 * constructor or the setters.
 */
package com.dallemex.dataprovider.entity;

public class Meta_Info {
    /**
     * 版本编号
     */
    private String S_VERSION;

    /**
     * 制作人员
     */
    private String S_PRODUCTER;

    /**
     * 制作时间
     */
    private String D_PRODUCTEDTIME;

    public Meta_Info() {
    }

    /**
     * All three values are stored in argument order, and the production time stays an unparsed
     * String, so no date format is checked here.
     */
    public Meta_Info(String s_VERSION, String s_PRODUCTER, String d_PRODUCTEDTIME) {
        S_VERSION = s_VERSION;
        S_PRODUCTER = s_PRODUCTER;
        D_PRODUCTEDTIME = d_PRODUCTEDTIME;
    }

    public String getS_VERSION() {
        return S_VERSION;
    }

    public void setS_VERSION(String s_VERSION) {
        S_VERSION = s_VERSION;
    }

    public String getS_PRODUCTER() {
        return S_PRODUCTER;
    }

    public void setS_PRODUCTER(String s_PRODUCTER) {
        S_PRODUCTER = s_PRODUCTER;
    }

    public String getD_PRODUCTEDTIME() {
        return D_PRODUCTEDTIME;
    }

    public void setD_PRODUCTEDTIME(String d_PRODUCTEDTIME) {
        D_PRODUCTEDTIME = d_PRODUCTEDTIME;
    }
}
