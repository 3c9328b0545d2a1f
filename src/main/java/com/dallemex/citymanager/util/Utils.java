package com.dallemex.citymanager.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;

import com.dallemex.citymanager.activity.BaseActivity;

public class Utils {

    public static boolean isNetworkConnected(Context context) {
        return BaseActivity.isNetworkConnected(context);
    }

    /**
     * sd卡是否可用
     */
    public static boolean checkStorageState() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * dp转px
     */
    public static int dp2dx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
