/*
 * Carries one record as 21 plain fields, with a getter and setter for each and no checks or logic
 * of its own. With the empty constructor, the strings start as null and the int and double fields
 * start at 0. The full constructor fills every field in declaration order. The upload time has two
 * accessor pairs that share one field, so a value set through either pair is read back through
 * both.
 */
package com.dallemex.dataprovider.entity;

/**
 * 数据上报流程记录
 * 
 */
public class CM_Histories {

    private String S_KEEPERSN;
    private String S_TASKID;
    private int I_UPLOADTYPE;
    private int I_INFOTYPEID;
    private String S_PARTSN;
    private String S_BCCODE;
    private String S_SCCODE;
    /**
     * The coordinates are doubles here, whereas CM_Interest and CM_Status keep theirs as strings.
     */
    private double D_COORDX;
    private double D_COORDY;
    private int I_UPLOADRESULT;
    private String S_UPLOADTIME;
    private String S_UPLOADTEXT;
    private String S_ADDRESS;
    private int I_PHOTONUMBER;
    private int I_VOICENUMBER;
    /**
     * I_NOTREPORTNUMBER is a plain int set by the caller; nothing in this class keeps it in step
     * with the other number fields.
     */
    private int I_NOTREPORTNUMBER;
    private String S_EVENTID;
    /**
     * An int, so a record built with the empty constructor has flag 0 until the setter is called.
     */
    private int I_UPLOADEDFLAG;
    private String S_DELAYTIME;
    private String S_EXTENDEDINFO;
    private String S_ZCCODE;

    /**
     * Leaves every field at its default so the fields can be filled one by one with the setters.
     */
    public CM_Histories() {
    }

    /**
     * Takes the 21 values in field order with S_ZCCODE last. A call that swaps two arguments of
     * the same type, such as the two coordinates or two of the int fields, still compiles but
     * stores each value in the other field.
     */
    public CM_Histories(String S_KEEPERSN, String S_TASKID, int I_UPLOADTYPE, int I_INFOTYPEID, String S_PARTSN, String S_BCCODE, String S_SCCODE, double D_COORDX, double D_COORDY, int I_UPLOADRESULT, String S_UPLOADTIME, String S_UPLOADTEXT, String S_ADDRESS, int I_PHOTONUMBER, int I_VOICENUMBER, int I_NOTREPORTNUMBER, String S_EVENTID, int I_UPLOADEDFLAG, String S_DELAYTIME, String S_EXTENDEDINFO,String S_ZCCODE) {
        this.S_KEEPERSN = S_KEEPERSN;
        this.S_TASKID = S_TASKID;
        this.I_UPLOADTYPE = I_UPLOADTYPE;
        this.I_INFOTYPEID = I_INFOTYPEID;
        this.S_PARTSN = S_PARTSN;
        this.S_BCCODE = S_BCCODE;
        this.S_SCCODE = S_SCCODE;
        this.D_COORDX = D_COORDX;
        this.D_COORDY = D_COORDY;
        this.I_UPLOADRESULT = I_UPLOADRESULT;
        this.S_UPLOADTIME = S_UPLOADTIME;
        this.S_UPLOADTEXT = S_UPLOADTEXT;
        this.S_ADDRESS = S_ADDRESS;
        this.I_PHOTONUMBER = I_PHOTONUMBER;
        this.I_VOICENUMBER = I_VOICENUMBER;
        this.I_NOTREPORTNUMBER = I_NOTREPORTNUMBER;
        this.S_EVENTID = S_EVENTID;
        this.I_UPLOADEDFLAG = I_UPLOADEDFLAG;
        this.S_DELAYTIME = S_DELAYTIME;
        this.S_EXTENDEDINFO = S_EXTENDEDINFO;
        this.S_ZCCODE=S_ZCCODE;
    }

    public String getS_ZCCODE() {
        return S_ZCCODE;
    }

    public void setS_ZCCODE(String S_ZCCODE) {
        this.S_ZCCODE = S_ZCCODE;
    }

    public String getS_KEEPERSN() {
        return S_KEEPERSN;
    }

    public void setS_KEEPERSN(String values) {
        S_KEEPERSN = values;
    }

    public String getS_TASKID() {
        return S_TASKID;
    }

    public void setS_TASKID(String values) {
        S_TASKID = values;
    }

    public int getI_UPLOADTYPE() {
        return I_UPLOADTYPE;
    }

    public void setI_UPLOADTYPE(int values) {
        I_UPLOADTYPE = values;
    }

    public int getI_INFOTYPEID() {
        return I_INFOTYPEID;
    }

    public void setI_INFOTYPEID(int values) {
        I_INFOTYPEID = values;
    }

    public String getS_PARTSN() {
        return S_PARTSN;
    }

    public void setS_PARTSN(String values) {
        S_PARTSN = values;
    }

    public String getS_BCCODE() {
        return S_BCCODE;
    }

    public void setS_BCCODE(String values) {
        S_BCCODE = values;
    }

    public String getS_SCCODE() {
        return S_SCCODE;
    }

    public void setS_SCCODE(String values) {
        S_SCCODE = values;
    }

    public double getD_COORDX() {
        return D_COORDX;
    }

    public void setD_COORDX(double values) {
        D_COORDX = values;
    }

    public double getD_COORDY() {
        return D_COORDY;
    }

    public void setD_COORDY(double values) {
        D_COORDY = values;
    }

    public int getI_UPLOADRESULT() {
        return I_UPLOADRESULT;
    }

    public void setI_UPLOADRESULT(int values) {
        I_UPLOADRESULT = values;
    }

    /**
     * Reads the same S_UPLOADTIME field as getS_UPLOADTIME; the D_ prefix here does not mean a
     * separate value or type.
     */
    public String getD_UPLOADTIME() {
    	return S_UPLOADTIME;
    }
    
    public void setD_UPLOADTIME(String values) {
    	S_UPLOADTIME = values;
    }

    public String getS_UPLOADTEXT() {
        return S_UPLOADTEXT;
    }

    public void setS_UPLOADTEXT(String values) {
        S_UPLOADTEXT = values;
    }

    public String getS_ADDRESS() {
        return S_ADDRESS;
    }

    public void setS_ADDRESS(String values) {
        S_ADDRESS = values;
    }

    public int getI_PHOTONUMBER() {
        return I_PHOTONUMBER;
    }

    public void setI_PHOTONUMBER(int values) {
        I_PHOTONUMBER = values;
    }

    public int getI_VOICENUMBER() {
        return I_VOICENUMBER;
    }

    public void setI_VOICENUMBER(int values) {
        I_VOICENUMBER = values;
    }

    /**
     * This is the second accessor pair for S_UPLOADTIME, so writing here also changes what
     * getD_UPLOADTIME returns.
     */
    public String getS_UPLOADTIME() {
        return S_UPLOADTIME;
    }

    public void setS_UPLOADTIME(String values) {
        S_UPLOADTIME = values;
    }

    public int getI_NOTREPORTNUMBER() {
        return I_NOTREPORTNUMBER;
    }

    public void setI_NOTREPORTNUMBER(int values) {
        I_NOTREPORTNUMBER = values;
    }

    public String getS_EVENTID() {
       return S_EVENTID;
    }
    
    public void setS_EVENTID(String values) {
       S_EVENTID = values;
    }
    
    public int getI_UPLOADEDFLAG() {
       return I_UPLOADEDFLAG;
    }
    
    public void setI_UPLOADEDFLAG(int values) {
       I_UPLOADEDFLAG = values;
    }

    public String getS_EXTENDEDINFO() {
       return S_EXTENDEDINFO;
    }
    
    public void setS_EXTENDEDINFO(String values) {
       S_EXTENDEDINFO = values;
    }

    public String getS_DELAYTIME() {
        return S_DELAYTIME;
    }

    public void setS_DELAYTIME(String values) {
        S_DELAYTIME = values;
    }
}
