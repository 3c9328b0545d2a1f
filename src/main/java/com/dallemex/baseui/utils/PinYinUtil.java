/*
 * Converts Chinese text to pinyin with pinyin4j, either as full toneless syllables per character
 * or as a string of initial letters. Both methods take the first reading of characters that have
 * several.
 */
package com.dallemex.baseui.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinUtil {
    private PinYinUtil() {
    }

    /**
     * Returns null when pinyin4j has no reading for the character, which getStringPinYin uses to
     * keep that character as is. A format exception is printed and also ends in null.
     */
    public static String getCharacterPinYin(char c) {
        // 将汉字转换为全拼
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);// 不包含声调
        String[] pinyinArray = null;
        try {
            pinyinArray = PinyinHelper.toHanyuPinyinStringArray(c, format);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        if (pinyinArray == null) { //不是汉字
            return null;
        } else {
            return pinyinArray[0]; //多音字的默认返回第一个音
        }
    }

    public static String getFirstSpell(String chinese) {
        StringBuffer pybf = new StringBuffer();
        char[] chars= chinese.toCharArray();
        HanyuPinyinOutputFormat defaultFormat =new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);// 小写
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);// 不包含声调
        // Characters above 128 are looked up and contribute the first letter of their first
        // reading, or nothing if none exists. Others are kept, then non-word characters are
        // stripped, e.g. "道路-A1" gives "dl-A1" and then "dlA1".
        for (int i= 0; i < chars.length; i++) {
            if (chars[i] > 128) { //汉字
                try {
                    String[] temp= PinyinHelper.toHanyuPinyinStringArray(chars[i],defaultFormat);//多音字默认返回第一个音
                    if (temp != null) {
                        pybf.append(temp[0].charAt(0));
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pybf.append(chars[i]);
            }
        }
        return pybf.toString().replaceAll("\\W", "").trim();
    }

    public static String getStringPinYin(String str) {
        StringBuilder sb = new StringBuilder();
        String tempPinyin = null;
        // Each character is converted separately, so a mixed string like "路A" yields the reading
        // of 路 followed by "A".
        for (int i = 0; i < str.length(); ++i) {
            tempPinyin = getCharacterPinYin(str.charAt(i));
            if (tempPinyin == null) {
                //如果str.charAt(i)不是中文，则将原内容拼接进字符串
                sb.append(str.charAt(i));
            } else {
                sb.append(tempPinyin);
            }
        }
        return sb.toString();
    }
}
