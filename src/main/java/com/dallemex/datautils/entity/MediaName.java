package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

/**
 * 按文件名查询本地多媒体记录的条件, 只在本地使用, xml()为null
 */
public class MediaName implements IMerge {
    private String mName;

    public MediaName(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String xml() {
        return null;
    }
}
