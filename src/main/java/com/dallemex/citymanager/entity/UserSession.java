package com.dallemex.citymanager.entity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录用户的信息，保存在SharedPreferences中
 */
public class UserSession {
    private static final String PREFERENCES_NAME = "user_session";

    private String mKeeperSn;
    private String mPassword;
    private String mUserName;
    private String mPermission;
    private String mDeptCode;
    private String mGridKeepers;
    private String mRuleId;
    // 服务器时间减去本机时间(毫秒)
    private long mTimeDifference;
    // 是否恢复出厂设置
    private boolean mRecovery;

    public void readSharedPreferences(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        mKeeperSn = sp.getString("keeper_sn", null);
        mPassword = sp.getString("password", null);
        mUserName = sp.getString("user_name", null);
        mPermission = sp.getString("permission", null);
        mDeptCode = sp.getString("dept_code", null);
        mGridKeepers = sp.getString("grid_keepers", null);
        mRuleId = sp.getString("rule_id", null);
        mTimeDifference = sp.getLong("time_difference", 0);
        mRecovery = sp.getBoolean("recovery", false);
    }

    // commit：程序退出时会调用System.exit
    public void save(Context context) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString("keeper_sn", mKeeperSn)
                .putString("password", mPassword)
                .putString("user_name", mUserName)
                .putString("permission", mPermission)
                .putString("dept_code", mDeptCode)
                .putString("grid_keepers", mGridKeepers)
                .putString("rule_id", mRuleId)
                .putLong("time_difference", mTimeDifference)
                .putBoolean("recovery", mRecovery)
                .commit();
    }

    /**
     * 注销：保留账号(下次登录和用户配置目录仍用它)，清除其余登录信息
     */
    public void clearData(Context context) {
        mPassword = null;
        mUserName = null;
        mPermission = null;
        mDeptCode = null;
        mGridKeepers = null;
        mRuleId = null;
        save(context);
    }

    /**
     * 清除全部保存的信息
     */
    public void resetDate(Context context) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        readSharedPreferences(context);
    }

    public String getKeerperSn() {
        return mKeeperSn;
    }

    public void setAccount(String account) {
        mKeeperSn = account;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getPermission() {
        return mPermission;
    }

    public void setPermission(String permission) {
        mPermission = permission;
    }

    public String getDeptCode() {
        return mDeptCode;
    }

    public void setDeptCode(String deptCode) {
        mDeptCode = deptCode;
    }

    public String getGridKeepers() {
        return mGridKeepers;
    }

    public void setGridKeepers(String gridKeepers) {
        mGridKeepers = gridKeepers;
    }

    public String getRuleId() {
        return mRuleId;
    }

    public void setRuleId(String ruleId) {
        mRuleId = ruleId;
    }

    public long getTimeDifference() {
        return mTimeDifference;
    }

    public void setTimeDifference(long timeDifference) {
        mTimeDifference = timeDifference;
    }

    public boolean getRecovery() {
        return mRecovery;
    }

    public void setRecovery(boolean recovery) {
        mRecovery = recovery;
    }
}
