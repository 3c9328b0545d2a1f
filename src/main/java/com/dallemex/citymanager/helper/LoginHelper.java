/*
 * Keeps a login valid for the calendar day it happened: loginSuccess() stores the current time in
 * private preferences, and isLogin() checks that the stored time falls on today's date.
 */
package com.dallemex.citymanager.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginHelper {

    public static final String PRE_NAME = "login_pref";
    public static final String DATE_KEY = "date";

    /**
     * Created on first use from whichever Context arrives first, then shared by both methods.
     */
    private static SharedPreferences mPre;

    //检验当前用户是否登录
    public static boolean isLogin(Context context) {
        if (mPre == null) {
            mPre = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
        }
        long date = mPre.getLong(DATE_KEY, 0);
        // A stored 0 is the default for a missing key, so a user who never logged in is reported
        // as not logged in.
        if (date == 0) return false;
        try {
            return isToday(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void loginSuccess(Context context) {
        if (mPre == null) {
            mPre = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
        }
        //获取当前时间
        long time = new Date().getTime();
        mPre.edit().putLong(DATE_KEY, time).apply();
    }

    /**
     * Compares local date strings, not elapsed time: a login at 23:59 fails the check at 00:01 the
     * next day, while one at 00:01 still passes at 23:59.
     */
    private static boolean isToday(long loginTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String loginDay = format.format(new Date(loginTime));
        String today = format.format(new Date());
        return loginDay.equals(today);
    }
}
