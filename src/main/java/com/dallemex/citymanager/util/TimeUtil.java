package com.dallemex.citymanager.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间辅助方法
 */
public class TimeUtil {

    /**
     * 解析服务器时间"yyyy-MM-dd HH:mm:ss"，失败返回null
     */
    public static Date StrToDate(String time) {
        return TextUtil.format(time, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * time当天0点的毫秒数
     */
    public static long getMidnightTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * date为"yyyy-MM-dd"，判断是否是今天
     */
    public static boolean isToday(String date) {
        return TextUtil.format(System.currentTimeMillis(), "yyyy-MM-dd").equals(date);
    }
}
