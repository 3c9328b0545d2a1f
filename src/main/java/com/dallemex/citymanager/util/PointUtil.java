package com.dallemex.citymanager.util;

public class PointUtil {

    /**
     * 打开地图的方式：选点 / 查看点
     */
    public enum MapStatus {
        LOCATE_MAP, VIEW_MAP
    }
}
