package com.dallemex.citymanager.util;

/**
 * 网页通过AndroidtoJs请求的地图操作
 */
public interface GetGps {
    // 在地图上选点
    void getGps();

    // 在地图上查看该点
    void showGps(double longitude, double latitude);
}
