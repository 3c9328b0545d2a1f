package com.dallemex.citymanager.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 手机与程序版本信息
 */
public class AppUtil {

    /**
     * 登录时上报的手机信息：厂商,型号,系统版本,程序版本；取不到返回null
     */
    public static String getPhoneData(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return Build.MANUFACTURER + "," + Build.MODEL + ",Android" + Build.VERSION.RELEASE
                    + ",V" + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 已安装程序packageName的版本名，未安装返回null
     */
    public static String getVer(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
