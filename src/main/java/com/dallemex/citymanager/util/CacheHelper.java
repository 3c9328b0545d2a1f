package com.dallemex.citymanager.util;

import android.os.Bundle;

import com.dallemex.baseui.widget.UiTypeSpinner;

/**
 * 页面重建时保存和恢复类型选择
 */
public class CacheHelper {

    public static void savePos(Bundle outState, UiTypeSpinner spinner) {
        outState.putString("TYPE_T", spinner.getTId());
        outState.putString("TYPE_C", spinner.getCId());
        outState.putString("TYPE_S", spinner.getSId());
        outState.putString("TYPE_Z", spinner.getZId());
    }

    /**
     * 三级类型都保存过才恢复
     */
    public static void setPos(Bundle savedState, UiTypeSpinner spinner) {
        String tId = savedState.getString("TYPE_T");
        String cId = savedState.getString("TYPE_C");
        String sId = savedState.getString("TYPE_S");
        if (tId == null || cId == null || sId == null) {
            return;
        }
        spinner.setData(tId, cId, sId, savedState.getString("TYPE_Z", ""));
    }
}
