/*
 * Plain holder for six strings that come in id/name pairs (T, C and S), filled either by the
 * six-argument constructor or by the empty one plus setters. No field is checked or copied, and
 * nulls pass through unchanged. toString() prints every pair under the label TypeConfigEntity, not
 * the class name, and a null field shows as the text null.
 */
package com.dallemex.datautils.entity;

public class TypeConfigInfo {
    private String TId;
    private String TName;
    private String CId;
    private String CName;
    private String SId;
    private String SName;

    /**
     * Arguments go in pair order: id then name for T, then C, then S; all six are Strings, so
     * swapping two of them still compiles.
     */
    public TypeConfigInfo(
            String tId,
            String tName,
            String cId,
            String cName,
            String sId,
            String sName) {
        TId = tId;
        TName = tName;
        CId = cId;
        CName = cName;
        SId = sId;
        SName = sName;
    }

    public TypeConfigInfo() {
    }

    public String getTId() {
        return TId;
    }

    public void setTId(String tId) {
        TId = tId;
    }

    public String getTName() {
        return TName;
    }

    public void setTName(String tName) {
        TName = tName;
    }

    public String getCId() {
        return CId;
    }

    public void setCId(String cId) {
        CId = cId;
    }

    public String getCName() {
        return CName;
    }

    public void setCName(String cName) {
        CName = cName;
    }

    public String getSId() {
        return SId;
    }

    public void setSId(String sId) {
        SId = sId;
    }

    public String getSName() {
        return SName;
    }

    public void setSName(String sName) {
        SName = sName;
    }

    @Override
    public String toString() {
        return "TypeConfigEntity [TId=" + TId + ", TName=" + TName + ", CId="
                + CId + ", CName=" + CName + ", SId=" + SId + ", SName="
                + SName + "]";
    }

}
