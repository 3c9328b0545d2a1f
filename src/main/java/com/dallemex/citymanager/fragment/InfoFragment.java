package com.dallemex.citymanager.fragment;

import android.text.TextUtils;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class InfoFragment extends ParentFragment {
    public int getRealLength(String str){
        int valueLength = 0;
        char[] chars = str.toCharArray();
        /* 获取字段值的长度，中文字符长度为2，\u0000-\u00FF 范围内的字符长度为1，其他字符不计 */
        for (int i = 0; i < chars.length; i++) {
            /* 获取一个字符 */
            char c = chars[i];
            /* 判断是否为中文字符 */
            if (c >= '\u0391' && c <= '\uFFE5') {
                /* 中文字符长度为2 */
                valueLength += 2;
            } else if (c <= '\u00FF') {
                valueLength += 1;
            }
        }
        return valueLength;
    }

    public boolean isInvalid(String txt, String content) {
        if(!TextUtils.isEmpty(content) && !isDate(content)){
            Toast.makeText(getActivity(), "请选择"+txt, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    public boolean isInvalid(String txt, int maxLen, String content){
        if(TextUtils.isEmpty(content)){
            Toast.makeText(getActivity(), "请输入"+txt, Toast.LENGTH_SHORT).show();
            return true;
        }else{
            int len = getRealLength(content);
            if(len > maxLen){
                Toast.makeText(getActivity(), txt+"的最大输入长度为"+maxLen+"个字符，当前长度为"+len+",无法上报",
                        Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    public boolean isDate(String strDate) {
        Pattern pattern = Pattern.compile("^(((20[0-3][0-9]-(0[13578]|1[02])-(0[1-9]|[12][0-9]|3[01]))|(20[0-3][0-9]-(0[469]|11)-(0[1-9]|[12][0-9]|30))|(20[0-3][0-9]-02-(0[1-9]|1[0-9]|2[0-8]))|(20([02][048]|[13][26])-02-29)) (20|21|22|23|[0-1][0-9]):[0-5][0-9])$");
        Matcher m = pattern.matcher(strDate);
        return m.matches();
    }

    public abstract String getUploadText();
}
