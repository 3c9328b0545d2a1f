/*
 * Detects an upgrade to version 1.3.0: isUpdate() compares the version saved in private
 * preferences, which defaults to 1.0.0, against 1.3.0, and updateSuccess() saves 1.3.0 so the
 * check then returns false.
 */
package com.dallemex.citymanager.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdateHelper {

    public static final String PRE_NAME = "UPDATE_PRE";
    public static final String VER_KEY = "VERSION";

    private static SharedPreferences mPre;

    //检验是否需要更新
    public static boolean isUpdate(Context context) {
        if (mPre == null) {
            mPre = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
        }
        // A missing key reads as "1.0.0", so on first run an update is reported.
        String ver = mPre.getString(VER_KEY, "1.0.0");
        try {
            // True only when 1.3.0 ranks above the stored version; any exception only logs and
            // gives false.
            return compareVersion("1.3.0", ver) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void updateSuccess(Context context) {
        if (mPre == null) {
            mPre = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
        }
        mPre.edit().putString(VER_KEY, "1.3.0").apply();
    }

    /**
     * Compares dot-separated parts, using length first and then text, so digit strings order as
     * numbers: for "1.3.0" against "1.10.0", "3" is shorter than "10" and the result is negative.
     * If all shared parts are equal, the longer version ranks higher, so "1.3.0" is above "1.3" by
     * 1.
     */
    private static int compareVersion(String version1, String version2) throws Exception {
        if (version1 == null || version2 == null) {
            throw new Exception("compareVersion error:illegal params.");
        }
        String[] versionArr1 = version1.split("\\.");
        String[] versionArr2 = version2.split("\\.");
        int idx = 0;
        int minLength = Math.min(versionArr1.length, versionArr2.length);
        int diff = 0;
        while (idx < minLength
                && (diff = versionArr1[idx].length() - versionArr2[idx].length()) == 0
                && (diff = versionArr1[idx].compareTo(versionArr2[idx])) == 0) {
            ++idx;
        }
        diff = (diff != 0) ? diff : versionArr1.length - versionArr2.length;
        return diff;
    }
}
