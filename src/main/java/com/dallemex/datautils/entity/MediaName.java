package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

/**
 * 按文件名查询本地多媒体记录的条件, 只在本地使用, xml()为null.
 * LocalData 按类型识别并读取 getName(); 现有代码中没有发出这一查询的调用者
 */
public class MediaName implements IMerge {
    private String mName;

    public String getName() {
        return mName;
    }

    @Override
    public String xml() {
        return null;
    }
}
