/*
 * Stores the string values of a login result: a result, a message, a service time, a keeper name,
 * a rule id and three code strings. The four-argument constructor fills only the result, message,
 * service time and name. The other fields stay null until their setters run. Some fields are
 * declared after their accessors, which has no effect on behavior.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IResult;

public class LoginResult implements IResult {

    private String mRuleId;                 // 任务统计分配规则id
    private String mResult;
    private String mExpMsg;
    private String mServiceTime;
    private String mKeeperName;

    public String getDeptCode() {
        return mDeptCode;
    }

    public void setDeptCode(String mDeptCode) {
        this.mDeptCode = mDeptCode;
    }

    private String mDeptCode;
    /**平台部门**/
    public String getKeeperDeptCode() {
        return mKeeperDeptCode;
    }

    public void setKeeperDeptCode(String mKeeperDeptCode) {
        this.mKeeperDeptCode = mKeeperDeptCode;
    }

    private String mKeeperDeptCode;

    /**员工角色**/
    public String getKeeperPermission() {
        return mKeeperPermission;
    }

    public void setKeeperPermission(String mKeeperPermission) {
        this.mKeeperPermission = mKeeperPermission;
    }

    private String mKeeperPermission;


    /**
     * Leaves every field null. All values then come from the setters.
     */
    public LoginResult() {
        
    }

    public String getRuleId() {
        return mRuleId;
    }

    public void setRuleId(String ruleId) {
        this.mRuleId = ruleId;
    }

    /**
     * Arguments are in the order result, message, service time, name. All four are Strings, so a
     * swapped pair compiles without error and silently stores values in the wrong fields.
     */
    public LoginResult(String result, String expMsg, String serviceTime,String keeperName) {
        mResult = result;
        mExpMsg = expMsg;
        mServiceTime = serviceTime;
        mKeeperName = keeperName;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        this.mResult = result;
    }

    public String getExpMsg() {
        return mExpMsg;
    }

    public void setExpMsg(String expMsg) {
        this.mExpMsg = expMsg;
    }

    public String getServiceTime() {
        return mServiceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.mServiceTime = serviceTime;
    }

    public String getKeeperName() {
        return mKeeperName;
    }

    public void setKeeperName(String keeperName) {
        this.mKeeperName = keeperName;
    }

}
