package com.dallemex.citymanager.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串与时间文本的辅助方法
 */
public class TextUtil {

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * 按pattern格式化时间，date为null时返回null
     */
    public static String format(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String format(long time, String pattern) {
        return format(new Date(time), pattern);
    }

    /**
     * 按pattern解析时间文本，空文本或解析失败返回null
     */
    public static Date format(String text, String pattern) {
        if (isNullOrEmpty(text)) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 剩余时间，如"5小时3分钟"；已到期(不大于0)返回null
     */
    public static String calTimeLeft(long time) {
        if (time <= 0) {
            return null;
        }
        return time / 3600000 + "小时" + time % 3600000 / 60000 + "分钟";
    }

    /**
     * 用"@"拼接，如("24", "2", "text")得到"24@2@text"
     */
    public static String stitchString(String code, String status, String text) {
        return code + "@" + status + "@" + text;
    }
}
