package com.dallemex.citymanager.entity;

import org.json.JSONObject;

/**
 * 上报记录的扩展信息，以JSON文本保存，如{"BCCODE":"05","SCCODE":"0501"}
 */
public class UploadTextExtendedInfo {
    private String mBCCODE;
    private String mSCCODE;

    public String getmBCCODE() {
        return mBCCODE;
    }

    public void setmBCCODE(String mBCCODE) {
        this.mBCCODE = mBCCODE;
    }

    public String getmSCCODE() {
        return mSCCODE;
    }

    public void setmSCCODE(String mSCCODE) {
        this.mSCCODE = mSCCODE;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("BCCODE", mBCCODE);
            json.putOpt("SCCODE", mSCCODE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 不是JSON对象时返回null
     */
    public static UploadTextExtendedInfo fromString(String text) {
        try {
            JSONObject json = new JSONObject(text);
            UploadTextExtendedInfo info = new UploadTextExtendedInfo();
            info.mBCCODE = json.optString("BCCODE", null);
            info.mSCCODE = json.optString("SCCODE", null);
            return info;
        } catch (Exception ex) {
            return null;
        }
    }
}
